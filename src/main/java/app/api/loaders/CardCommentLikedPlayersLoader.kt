/*
 * Loads the players who liked one card comment through requestWithParams, optionally paged by
 * since_id, and returns the parsed JSON or the ErrorJson result.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject
import java.util.HashMap

class CardCommentLikedPlayersLoader(con: Context, private val sectionId: Int, private val cardId: Int,
                                    private val commentId: Int, private val sinceId: Int) : BaseLoader(con) {
    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" +
                getPlayerId(this.preferences) + "/sections/" + this.sectionId + "/cards/" + this.cardId +
                "/comments/" + this.commentId + "/liked_players/"
    }

    override fun loadInBackground(): JSONObject? {
        try {
            // Any sinceId of 0 or more is sent, so 0 gives since_id=0; -1 or below passes a null
            // map and sends no parameters.
            val map = if (this.sinceId > -1) HashMap<String, String>() else null
            map?.put("since_id", this.sinceId.toString())

            val res = this.requestWithParams(buildUrl(), map)
            return JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }
}
