/*
 * Toggles the player's like on a card comment. The URL nests the section, card and comment ids
 * under the stored player id, doInBackground POSTs to it, and onPostExecute passes the state and
 * parsed reply to the callback if one was given.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

/**
 * カードのコメントにいいねをするリクエスト。
 */
open class CardCommentLikeRequest(con: Context,
                                  private val sectionId: Int,
                                  private val cardId: Int,
                                  private val commentId: Int,
                                  private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(con) {
    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" + getPlayerId(this.preferences) + "/sections/" + this.sectionId + "/" +
                "cards/" + this.cardId + "/comments/" + this.commentId + "/toggle_like/"
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val res = this.sendPost(buildUrl())
            // An empty or null reply maps to an empty JSONObject, so callers get an object with no
            // fields rather than the ErrorJson result.
            return if (res.isNullOrEmpty()) JSONObject() else JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
