/*
 * Sends a DELETE for one reply under an action comment, using the reply URL with no further
 * suffix. It then passes the state and parsed reply to the callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

open class ReplyLikeToggleRequest(con: Context,
                                  private val actionId: Int, private val commentId: Int,
                                  private val replyId: Int, private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(con) {
    fun buildUrl(): String {
        // This is the same reply path as ReplyLikeRequest but ends at the reply id, so the DELETE
        // targets the reply itself.
        return baseUrl + "api/v1/players/" + getPlayerId(this.preferences) + "/actions/" +
                this.actionId + "/comments/" + this.commentId + "/replies/" + this.replyId + "/"
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            // Deletes the reply, as CommentDeleteTask deletes a comment; the caller waits for 204.
            val res = this.sendApiRequestAtDELETE(buildUrl())
            // An empty or null body gives an empty JSONObject.
            return if (res.isNullOrEmpty()) JSONObject() else JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
