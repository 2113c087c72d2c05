/*
 * Submits a prepared test-set body with requestWithBody to the player's api/v2 submit_testset path
 * and gives the parsed reply and the task's state to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

open class SubmitTestsetTask
(context: Context,
 val request: JSONObject,
 val callback: ((state: Int, response: JSONObject?) -> Unit)?)
    : ApiTask(context) {
    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            // Built inside the try, so an exception while reading the player id is also returned
            // through toJSONObject.
            val url = baseUrl + "api/v2/players/" + getPlayerId(preferences) + "/submit_testset"

            val result = requestWithBody(url, request)
            if (result!=null && result.isNotEmpty()) return JSONObject(result)
            return JSONObject()
        } catch (e: Exception) {
            return e.toJSONObject()
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
