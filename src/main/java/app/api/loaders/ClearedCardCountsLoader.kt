/*
 * Loads the player's cleared card counts from the v2 API. loadInBackground just delegates to
 * loadClearedCardCounts, which PlayerDashboardLoader also calls directly.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject
import java.util.HashMap

/**
 * クリアしたカード数
 */
class ClearedCardCountsLoader(con: Context, private val dayCount: Int)
    : BaseLoader(con) {

    override fun loadInBackground(): JSONObject? {
        return loadClearedCardCounts()
    }

    fun loadClearedCardCounts(): JSONObject {
        try {
            val res: String
            // A dayCount of -1 omits day_count; any other value, including 0, is sent, e.g. 7 goes
            // out as day_count=7.
            if (this.dayCount != -1) {
                val params = HashMap<String, String>()
                params["day_count"] = this.dayCount.toString()
                res = this.requestWithParams(buildUrl(), params)
            } else {
                res = this.requestWithParams(buildUrl())
            }
            return JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }

    }

    fun buildUrl(): String {
        return baseUrl + "api/v2/players/" + getPlayerId(this.preferences) + "/cleared_card_counts/"
    }
}
