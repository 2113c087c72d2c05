/*
 * Posts the study-complete comment text. A click logs a post event, wraps the comment under "text"
 * in a JSON object, shows a progress dialog and runs PlayerActionTask. The callback dismisses the
 * dialog through a DismissHandler and then acts on the status code. Success marks the post as done
 * and locks the comment field and edit button. A 401 restarts home with an unavailable-account
 * message, and 503 or any other failure shows a maintenance or connection-error snackbar.
 */
package app.home

import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.api.loaders.PlayerActionTask
import app.config.error.ConnectionFailedException
import app.common.DismissHandler
import app.study.nav.event.ScreenEvents
import app.parser.makeThemedSnackbar
import app.parser.restartHome
import app.parser.showMaintenanceSnackbar
import app.ui.ProgressDialog
import obrirex.castalia.com.obrirex._033_StudyCompleteNeo
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONException
import org.json.JSONObject

class StudyCompletePostClickListener(private val activity: _033_StudyCompleteNeo) : View.OnClickListener {
    override fun onClick(view: View) {
        // Stays unclickable after success so the same text can't be posted twice; failures
        // re-enable it, except a 401 that restarts home.
        view.isClickable = false
        ScreenEvents.logPost(activity.applicationContext)
        // If put throws, an empty object is sent instead of aborting the post.
        val data = try {
            JSONObject().put("text", activity.findViewById<EditText>(ResourceIds.cardCommentText).text.toString())
        } catch (ex: JSONException) {
            ex.printStackTrace()
            JSONObject()
        }
        val progressDialog = ProgressDialog.newInstance(0, R.string.msg_scPostToHomeNow)
        progressDialog.show(activity.fragmentManager, "PostProgressDialog")
        val pDismissHandler = DismissHandler(progressDialog)

        PlayerActionTask(activity, data, { code: Int, _: JSONObject? ->
            pDismissHandler.sendMessage(Message.obtain())
            when (code) {
                // The clicked view must be a TextView, or this cast throws; its label changes to
                // the posted message.
                200, 201 -> {
                    (view as TextView).text = activity.getString(R.string.msg_scPostedToHome)
                    activity.findViewById<EditText>(ResourceIds.cardCommentText).isEnabled = false
                    activity.findViewById<ImageView>(ResourceIds.cardEditButton).isEnabled = false
                }
                // With a pending URL set, a 401 only re-enables the button instead of restarting
                // home.
                401 -> if (!activity.app.isPendingUrlSet) {
                    val msg = activity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable)
                    restartHome(activity, msg)
                } else {
                    view.isClickable = true
                }
                503 -> {
                    showMaintenanceSnackbar(activity.findViewById<RelativeLayout>(ResourceIds.studyCompleteMain)).show()
                    view.isClickable = true
                }
                else -> {
                    // The error message is derived from the status code, and the button label is
                    // reset so the user can retry.
                    val error = ConnectionFailedException(activity.applicationContext, code)
                    makeThemedSnackbar(activity.findViewById<RelativeLayout>(ResourceIds.studyCompleteMain), error.message).show()
                    view.setClickable(true)
                    activity.findViewById<TextView>(ResourceIds.cardPostToTimeline).text = activity.getString(R.string.scPostToHome)
                }
            }
        }).execute()
    }
}
