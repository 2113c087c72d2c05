/*
 * Fetches the comment list of one card through requestWithParams, optionally starting from
 * since_id, and delivers the state plus the parsed JSON to the callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

/**
 * カードコメント一覧取得。
 */
open class CardCommentsRequest(con: Context,
                               private val sectionId: Int, private val cardId: Int, private val sinceId: Int,
                               private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(con) {
    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" +
                getPlayerId(this.preferences) + "/sections/" + this.sectionId + "/cards/" +
                this.cardId + "/comments/"
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            // Only a positive sinceId is sent: 5 yields since_id=5, while 0 or -1 sends no
            // parameters, unlike the liked-players loaders, which send 0.
            val map = if (this.sinceId > 0) {
                java.util.Collections.singletonMap("since_id", sinceId.toString())
            } else null
            val res = this.requestWithParams(buildUrl(), map)
            // An empty or null reply gives an empty JSONObject.
            return if (res.isNullOrEmpty()) JSONObject() else JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
