/*
 * Shows whether an answer succeeded. 200 or 201 counts as correct, 401 shows the unavailable
 * message, and any other code, 503 included, shows an error and marks the answer incorrect. The
 * next button is then set up and the non-null view is made clickable again.
 */
package app.home

import android.view.View
import org.json.JSONObject

class CourseResultHandlerWithToggle(
    private val host: AbstractStudyCardActivity,
    private val view: View
) : Function2<Int, JSONObject?, Unit> {

    override fun invoke(state: Int, json: JSONObject?) {
        when (state) {
            200, 201 -> {
                host.showAnswerResult(true)
            }
            401 -> host.showUnavailableMessage()
            else -> {
                host.showError(state)
                host.showAnswerResult(false)
            }
        }
        host.setupNextButton()
        view.isClickable = true
    }
}
