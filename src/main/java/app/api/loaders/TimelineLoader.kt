/*
 * Fetches the player's v3 timeline and returns it as parsed JSON, or as an error object on
 * failure.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

open class TimelineLoader(context: Context) : ApiTask(context) {

    override fun doInBackground(vararg params: Uri.Builder?): JSONObject? {
        try {
            val json = requestWithParams(baseUrl + "api/v3/players/" + preferences.getPlayerId() +
                    "/timeline/")
            // An empty body is not mapped to an empty object here. Parsing it throws, and the
            // catch returns the error JSON instead.
            return JSONObject(json)
        } catch (e: Exception) {
            return e.errorToJson()
        }
    }
}
