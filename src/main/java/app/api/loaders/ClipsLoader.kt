/*
 * Fetches the player's clips with sendGet from baseUrl + "api/v1/players/<player id>/clips/" and
 * returns the parsed JSON, or toJSONObject's object when fetching or parsing throws.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import org.json.JSONObject

/**
 * Загружает ролики.
 */
class ClipsLoader(context: Context) : BaseLoader(context) {
    override fun loadInBackground(): JSONObject {
        try {
            val path = baseUrl + "api/v1/players/" +
                    getPlayerId(preferences) + "/clips/"
            val response = JSONObject(sendGet(path))
            return response
        } catch (e: Exception) {
            return e.toJSONObject()
        }
    }
}
