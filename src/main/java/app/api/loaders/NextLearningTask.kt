/*
 * Fetches the player's next learning item from the v2 endpoint in the background and passes the
 * inherited state and the JSON result to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import java.util.Collections
import org.json.JSONObject

open class NextLearningTask(context: Context, private val source: String?,
                       private val debugVerbose: Boolean,
                       private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(context){
    override fun doInBackground(vararg params: Uri.Builder?): JSONObject? {
        var params: Map<String, String>? = null
        try {
            // debug_verbose takes priority, so source is not sent even when it is non-null.
            // Otherwise from=source is sent only when source is non-null, and with neither there
            // are no parameters.
            if (debugVerbose) {
                params = Collections.singletonMap("debug_verbose", "true")
            }else {
                if (source is String) {
                    params = Collections.singletonMap("from", source)
                }
            }

            val json = requestWithParams(baseUrl + "api/v2/players/" + preferences.getPlayerId() +
                    "/next_learning", params)
            // A null or empty body becomes an empty JSONObject, so the callback gets an object
            // rather than a parse error.
            return if (!json.isNullOrEmpty()) JSONObject(json) else JSONObject()
        } catch (e: Exception) {
            return e.errorToJson()
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
