/*
 * Handles a request result by state code on the study-card host. 200 or 201 sets up the next
 * button, 503 refreshes the root layout, 401 shows the unavailable message, and any other code
 * shows an error. The view is made clickable again afterwards.
 */
package app.home

import android.view.View
import org.json.JSONObject

class CourseResultHandlerA(
    private val host: AbstractStudyCardActivity,
    private val view: View?
) : Function2<Int, JSONObject?, Unit> {

    override fun invoke(state: Int, json: JSONObject?) {
        when (state) {
            200, 201 -> {
                host.setupNextButton()
            }
            503 -> host.refreshRootLayout()
            401 -> host.showUnavailableMessage()
            else -> {
                host.showError(state)
            }
        }
        view?.isClickable = true
    }
}
