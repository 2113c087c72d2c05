/*
 * Toggles the player's like on a reply to an action comment by POSTing to its toggle_like URL,
 * then passes the state and parsed reply to the callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

/**
 * 返信にいいねするリクエスト
 */
open class ReplyLikeRequest(con: Context,
                            private val actionId: Int,
                            private val commentId: Int,
                            private val replyId: Int,
                            private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(con) {
    fun buildUrl(): String {
        // The path nests the action, comment and reply ids under the stored player id; for
        // example, ids 3, 8 and 12 give .../actions/3/comments/8/replies/12/toggle_like/.
        return baseUrl + "api/v1/players/" +
                getPlayerId(this.preferences) + "/actions/" + this.actionId + "/" +
                "comments/" + this.commentId + "/replies/" + this.replyId + "/toggle_like/"
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val res = this.sendPost(buildUrl())
            return if (res.isNullOrEmpty()) JSONObject() else JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
