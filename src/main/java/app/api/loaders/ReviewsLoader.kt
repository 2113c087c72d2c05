/*
 * Loads the stored player's reviews with a GET and parses them as one JSON object. Any exception
 * returns errorJson's object.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import org.json.JSONObject

class ReviewsLoader(context: Context) : BaseLoader(context) {
    override fun loadInBackground(): JSONObject? =
        try {
            JSONObject(sendGet(baseUrl + "api/v1/players/${getPlayerId(preferences)}/reviews/"))
        } catch (e: Exception) {
            e.errorJson()
        }
}
