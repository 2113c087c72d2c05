/*
 * Loads the player's my page data from the v1 API and returns the parsed object, or the ErrorJson
 * result when the request or parsing throws.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

/**
 * マイページ情報の取得
 */
class MyPageLoader(con: Context) : BaseLoader(con) {
    override fun loadInBackground(): JSONObject? {
        try {
            val res = this.requestWithParams(baseUrl + "api/v1/players/" + getPlayerId(this.preferences) + "/my_page/")
            return JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }
}
