/*
 * Posts an already-built JSON action to the stored player's actions endpoint and reports the
 * parsed reply with the task's state.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

class PlayerActionTask(context: Context,
                       private val request: JSONObject,
                       private val callback: (Int, JSONObject?) -> Unit) : ApiTask(context) {
    override fun doInBackground(vararg params: Uri.Builder): JSONObject? {
        return try {
            val r = requestWithBody(
                baseUrl + "api/v1/players/${getPlayerId(preferences)}/actions/",
                body = request)
            // The reply is parsed without an empty check, so an empty or malformed body throws and
            // the callback receives errorJson's object instead.
            JSONObject(r)
        } catch (e: Exception) {
            e.errorJson()
        }
    }

    override fun onPostExecute(result: JSONObject?) = callback(state, result)
}
