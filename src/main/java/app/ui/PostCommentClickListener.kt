/*
 * Sends the post card's comment text as the JSON field "text" through PlayerActionTask. Right
 * after starting the task it logs a home post event and hides the card, without waiting for the
 * reply. The response callback routes by status code. 200 and 201 clear the input and pass the
 * returned JSON to onPostNewPostListener. 401 restarts home with an error message unless a pending
 * URL is set. 503 calls onServerMaintenanceListener. Any other code is turned into a
 * ConnectionFailedException message for onRequestFailedListener.
 */
package app.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.api.loaders.PlayerActionTask
import app.config.error.ConnectionFailedException
import app.home.ResourceIds
import app.parser.restartHome
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import obrirex.castalia.com.obrirex.G3Application
import obrirex.castalia.com.obrirex.customparts.PostCardViewNeo
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONException
import org.json.JSONObject

class PostCommentClickListener(private val postCard: PostCardViewNeo) : View.OnClickListener {
    override fun onClick(view: View?) {
        val `object` = JSONObject()
        try {
            val commentEditText = postCard.findViewById<EditText>(ResourceIds.cardCommentText)
            `object`.put("text", commentEditText.text)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val context = postCard.context
        PlayerActionTask(
            context,
            `object`,
            { responseCode, obj ->
                val updatedRes = obj as JSONObject?
                when (responseCode) {
                    201, 200 -> {
                        val commentEditText = postCard.findViewById<EditText>(ResourceIds.cardCommentText)
                        commentEditText.setText(null as String?)
                        val callback = postCard.onPostNewPostListener
                        // The success path expects a non-null JSON body, because updatedRes is
                        // unwrapped with !!.
                        callback?.invoke(updatedRes!!)
                    }

                    401 -> {
                        // The card's context must be an Activity whose application is a
                        // G3Application, otherwise these casts throw.
                        val activity = postCard.context as Activity
                        if (!(activity.application as G3Application).isPendingUrlSet()) {
                            restartHome(activity, postCard.context.getString(R.string.err_thisAccountIsCurrentlyNotAvailable))
                        }
                    }
                    503 -> {
                        postCard.onServerMaintenanceListener?.invoke()
                    }
                    else -> {
                        try {
                            // The exception is thrown and caught at once only to build its message
                            // from the context and the response code.
                            throw ConnectionFailedException(postCard.context, responseCode)
                        } catch (e: ConnectionFailedException) {
                            postCard.onRequestFailedListener?.invoke(e.message)
                        }
                    }
                }
            }).execute()
        val applicationContext = postCard.context.applicationContext
        EventLogger.logEvent(applicationContext, ScreenName.HOME.code, UserAction.POST.code, ScreenName.HOME.code)
        postCard.visibility = View.GONE
    }
}
