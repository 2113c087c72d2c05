/*
 * Loads one page of players who liked a reply, always sending page_size and adding since_id when
 * given. It returns the parsed JSON or the ErrorJson result.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject
import java.util.HashMap

/**
 * 返信にいいねするプレイヤー一覧を取得する
 */
class ReplyLikedPlayersLoader(con: Context,
                              private val actionId: Int, private val commentId: Int,
                              private val replyId: Int,
                              private val sinceId: Int, private val pageSize: Int) : BaseLoader(con) {
    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" + getPlayerId(this.preferences) + "/actions/" + this.actionId +
                "/comments/" + this.commentId + "/replies/" + this.replyId + "/liked_players/"
    }

    override fun loadInBackground(): JSONObject? {
        try {
            val map = HashMap<String, String>()
            map["page_size"] = pageSize.toString()
            // A sinceId of 0 or more is sent: with pageSize 20 and sinceId -1, only page_size=20
            // goes out, while sinceId 0 adds since_id=0.
            if (this.sinceId > -1) map["since_id"] = sinceId.toString()

            val res = this.requestWithParams(buildUrl(), map)
            return JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }
}
