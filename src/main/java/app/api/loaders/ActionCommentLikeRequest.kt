/*
 * Toggles the player's like on one comment of an action by POSTing to a URL built from the stored
 * player id, the action id and the comment id. It then gives the callback the state and the parsed
 * reply.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

open class ActionCommentLikeRequest(con: Context, private val actionId: Int, private val commentId: Int,
                                    private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(con) {
    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" + getPlayerId(this.preferences) + "/actions/" + this.actionId + "/" +
                "comments/" + this.commentId + "/toggle_like/"
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        return try {
            val res = this.sendPost(buildUrl())
            // A null or empty body gives an empty JSONObject instead of a parse error.
            if (res.isNullOrEmpty()) JSONObject() else JSONObject(res)
        } catch (e: Exception) {
            ErrorJson.errorResult(e)
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
