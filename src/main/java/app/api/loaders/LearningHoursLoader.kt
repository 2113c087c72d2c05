/*
 * Loads the player's learning hours from the v2 API. loadLearningHours is called directly by
 * PlayerDashboardLoader as well as through loadInBackground.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

/**
 * 学習時間を取得する
 */
class LearningHoursLoader(con: Context) : BaseLoader(con) {

    override fun loadInBackground(): JSONObject? {
        return loadLearningHours()
    }

    fun loadLearningHours(): JSONObject {
        try {
            val res = this.requestWithParams(baseUrl + "api/v2/players/" + getPlayerId(this.preferences) + "/learning_hours/")
            // Any exception, including a parse error, comes back as the ErrorJson result.
            return JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }
}
