package app.home

import android.view.View
import kotlin.jvm.functions.Function2
import org.json.JSONObject

class CourseResultHandlerWithToggle(
    private val host: ActivityHost,
    private val view: View
) : Function2<Int, JSONObject?, Unit> {

    /**
     * A 503 has no branch and reaches onError. refresh and re-enabling the view run for every
     * status.
     */
    override fun invoke(state: Int, json: JSONObject?) {
        when (state) {
            200, 201 -> {
                host.owner.setResult(true)
            }
            401 -> host.owner.onUnauthorized()
            else -> {
                host.owner.onError(state)
                host.owner.setResult(false)
            }
        }
        host.owner.refresh()
        view.isClickable = true
    }
}
