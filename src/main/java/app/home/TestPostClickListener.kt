/*
 * Posts the test-complete comment text in the same way as the study-complete screen. It logs a
 * post event, sends the comment under "text" through PlayerActionTask and shows a progress dialog.
 * The callback dismisses the dialog through a DismissHandler before acting on the status code.
 * Success relabels the button and locks the comment field and edit button. A 401 restarts home,
 * and 503 or any other failure shows a snackbar on the test-complete layout.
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
import obrirex.castalia.com.obrirex._034_TestCompleteNeo
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONException
import org.json.JSONObject

class TestPostClickListener(private val activity: _034_TestCompleteNeo) : View.OnClickListener {
    override fun onClick(view: View) {
        // Left unclickable after success to block a second post of the same text; each failure
        // path except a 401 restart re-enables it.
        view.isClickable = false
        ScreenEvents.logPost(activity.applicationContext)
        // A JSONException from put falls back to an empty object, so the request is still sent.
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
                200, 201 -> {
                    (view as TextView).text = activity.getString(R.string.msg_scPostedToHome)
                    activity.findViewById<EditText>(ResourceIds.cardCommentText).isEnabled = false
                    activity.findViewById<ImageView>(ResourceIds.cardEditButton).isEnabled = false
                }
                // The pending-URL check uses g3Application here; when it is set, a 401 only
                // re-enables the button.
                401 -> if (!activity.g3Application.isPendingUrlSet) {
                    val msg = activity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable)
                    restartHome(activity, msg)
                } else {
                    view.isClickable = true
                }
                503 -> {
                    showMaintenanceSnackbar(activity.findViewById<RelativeLayout>(ResourceIds.testCompleteMain)).show()
                    view.isClickable = true
                }
                else -> {
                    // The snackbar text comes from the status code, and the post button's label
                    // goes back to its default so the user can try again.
                    val error = ConnectionFailedException(activity.applicationContext, code)
                    makeThemedSnackbar(activity.findViewById<RelativeLayout>(ResourceIds.testCompleteMain), error.message).show()
                    view.setClickable(true)
                    activity.findViewById<TextView>(ResourceIds.cardPostToTimeline).text = activity.getString(R.string.scPostToHome)
                }
            }
        }).execute()
    }
}
