/*
 * Loads the player's timeline from the api/v3 timeline path with sendGet and returns the parsed
 * JSON, or toJSONObject's object when fetching or parsing throws.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import org.json.JSONObject

class TimelineLoader2(context: Context) : BaseLoader(context) {
    override fun loadInBackground(): JSONObject {
        try {
            val response = JSONObject(sendGet(baseUrl + "api/v3/players/" + getPlayerId(preferences) + "/timeline/"))
            return response
        } catch (e: Exception) {
            return e.toJSONObject()
        }
    }
}
