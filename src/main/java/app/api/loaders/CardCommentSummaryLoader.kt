/*
 * Fetches the comment summary of one card for the stored player and returns it parsed, or the
 * ErrorJson result if the request or parsing throws.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

/**
 * カードコメントのサマリーを取得する
 */
class CardCommentSummaryLoader : BaseLoader {
    private val sectionId: Int
    private val cardId: Int

    constructor(con: Context, sectionId: Int, cardId: Int) : super(con) {
        this.sectionId = sectionId
        this.cardId = cardId
    }

    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" +
                getPlayerId(this.preferences) + "/sections/" + this.sectionId + "/cards/" + this.cardId +
                "/comments/summary/"
    }

    override fun loadInBackground(): JSONObject? {
        try {
            val res = this.requestWithParams(buildUrl())
            // There is no empty-body check here: an empty reply makes JSONObject throw and comes
            // back as the ErrorJson result.
            return JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }
}
