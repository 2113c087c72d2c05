/*
 * Maps a submission status code to the answer result shown, then turns the button into a next
 * button.
 */
package app.home

import android.view.View
import org.json.JSONObject

class SubmitResultHandler(val activity: AbstractStudyCardActivity,  private val answerButton: View): (Int, JSONObject?)->Unit {
    override fun invoke(errCode: Int, result: JSONObject?) {
        when(errCode){
            201, 200 ->{
                activity.showAnswerResult(true)
            }
            401 -> activity.showUnavailableMessage()
            else ->{
                activity.showError(errCode)
                activity.showAnswerResult(false)
            }
        }
        activity.setupNextButton()
        // Undoes the click lock set when the answer was submitted.
        answerButton.isClickable = true
    }
}
