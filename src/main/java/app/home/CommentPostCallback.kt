/*
 * Handles the result of a comment post as a (code, JSON) callback. It first dismisses the progress
 * dialog through the DismissHandler and re-enables the triggering view. On success it parses the
 * response into a Schedule, prepends it to the comment list and clears the input.
 */
package app.home

import android.os.Message
import android.view.View
import android.widget.EditText
import app.common.DismissHandler
import app.courses.model.Schedule
import obrirex.castalia.com.obrirex.StudyCardActivityNeo
import obrirex.castalia.com.obrirex.customparts.StudyCardCommentAreaLayout
import app.parser.ModelParser
import org.json.JSONObject

class CommentPostCallback(private val activity: StudyCardActivityNeo,
                          private val progressHolder: DismissHandler,
                          private val view: View)
    : (Int, JSONObject?) -> Unit {
    override fun invoke(code: Int, json: JSONObject?) {
        progressHolder.sendMessage(Message.obtain())
        view.isClickable = true

        // 401 shows the unavailable message, 503 refreshes the root layout, and any other code
        // goes to showError.
        when (code) {
            200, 201 -> {
                val comment: Schedule = ModelParser.parseSchedule(json)
                val layout = activity.findViewById<StudyCardCommentAreaLayout>(ResourceIds.scCommentList)
                layout.prependComment(comment)

                // 入力をクリア
                val commentEdit = activity.findViewById<EditText>(ResourceIds.scCommentPostEditText)
                commentEdit.setText("")
            }
            401 -> activity.showUnavailableMessage()
            503 -> activity.refreshRootLayout()
            else -> activity.showError(code)
        }
    }
}
