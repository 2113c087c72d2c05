/*
 * Posts a new comment on a card. The given JSONObject is sent as the body to the card's comments
 * URL under the stored player id, and the parsed reply goes to the callback with state.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

/**
 * カードへのコメントを投稿する
 */
open class CardCommentSubmitRequest(con: Context,
                                    private val sectionId: Int,
                                    private val cardId: Int,
                                    private val request: JSONObject,
                                    private val callback: ((Int, JSONObject?) -> Unit)?) : ApiTask(con) {
    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" +
                getPlayerId(this.preferences) + "/sections/" + this.sectionId +
                "/cards/" + this.cardId + "/comments/"
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            // The request JSON is passed to requestWithBody unchanged; an empty or null reply
            // becomes an empty JSONObject.
            val res = this.requestWithBody(buildUrl(), this.request)
            return if (res.isNullOrEmpty()) JSONObject() else JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
