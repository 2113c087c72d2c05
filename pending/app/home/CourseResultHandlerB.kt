package app.home

import android.view.View
import kotlin.jvm.functions.Function2
import org.json.JSONObject

class CourseResultHandlerB(
    private val host: ResultScreen,
    private val view: View?
) : Function2<Int, JSONObject?, Unit> {

    /**
     * Statuses 200 and 201 both count as success; the view becomes clickable again after every
     * outcome.
     */
    override fun invoke(state: Int, json: JSONObject?) {
        when (state) {
            200, 201 -> {
                host.owner.refresh()
            }
            503 -> host.owner.onServiceUnavailable()
            401 -> host.owner.onUnauthorized()
            else -> {
                host.owner.onError(state)
            }
        }
        view?.isClickable = true
    }
}
