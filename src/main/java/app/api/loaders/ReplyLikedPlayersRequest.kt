/*
 * Fetches the same liked-players list for a reply as ReplyLikedPlayersLoader, but as an ApiTask
 * that reports the state and parsed reply through a callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject
import java.util.HashMap

/**
 * 返信にいいねするプレイヤーの一覧を取得
 */
open class ReplyLikedPlayersRequest(con: Context,
                                    private val actionId: Int,
                                    private val commentId: Int,
                                    private val replyId: Int,
                                    private val sinceId: Int,
                                    private val pageSize: Int,
                                    private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(con) {
    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" +
                getPlayerId(this.preferences) + "/actions/" + this.actionId + "/" +
                "comments/" + this.commentId + "/replies/" + this.replyId + "/liked_players/"
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val map = HashMap<String, String>()
            // page_size is always sent, whatever pageSize holds, including 0.
            map["page_size"] = pageSize.toString()
            // since_id goes out only when sinceId is 0 or more; for example, 40 gives since_id=40,
            // and -1 omits it.
            if (this.sinceId > -1) map["since_id"] = sinceId.toString()
            val res = this.requestWithParams(buildUrl(), map)
            // Unlike the loader version, an empty or null body yields an empty JSONObject rather
            // than the ErrorJson result.
            return if (res.isNullOrEmpty()) JSONObject() else JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
