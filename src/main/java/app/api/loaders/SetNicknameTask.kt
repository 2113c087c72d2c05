/*
 * Posts a nickname change for the stored player, then calls the required callback with the task's
 * state.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

class SetNicknameTask(context: Context,
                      private val request: NicknameRequest,
                      val callback: (Int, JSONObject?) -> Unit) : ApiTask(context) {
    override fun doInBackground(vararg params: Uri.Builder): JSONObject? {
        try {
            requestWithBody(baseUrl + "api/v1/players/${getPlayerId(preferences)}/set_nickname/", JSONObject(request.toJson()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The reply is discarded and exceptions are only printed, so the callback's JSON argument
        // is null whether or not the call succeeded.
        return null
    }

    override fun onPostExecute(result: JSONObject?) = callback(state, result)
}
