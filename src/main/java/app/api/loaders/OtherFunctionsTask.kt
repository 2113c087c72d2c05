/*
 * Fetches the player's other_functions data and passes the parsed reply and the task's state to an
 * optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

open class OtherFunctionsTask
(context: Context,
 val callback: ((state: Int, response: JSONObject?) -> Unit)?)
    : ApiTask(context) {
    // Evaluated once at construction, so the player id stored at that moment is used at execution.
    val url = baseUrl + "api/v1/players/" + getPlayerId(preferences) + "/other_functions/"

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val result = sendGet(url)
            // A null reply gives an empty object; an empty string reaches JSONObject, and its
            // parse exception is returned through toJSONObject.
            if (result is String) return JSONObject(result)
            return JSONObject()
        } catch (e: Exception) {
            return e.toJSONObject()
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
