/*
 * Sends a DELETE for one action of the stored player on a background thread. The last status code
 * and the parsed reply then go to the optional callback on the UI thread.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

open class ActionDetailTask(con: Context, private val actionId:Int, private val callback: ((Int,JSONObject?)->Unit)?) : ApiTask(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/actions/$actionId/"
    override fun doInBackground(vararg uriBuilder: Uri.Builder) = try {
        val response = sendApiRequestAtDELETE(buildUrl(),null)
        // An empty or null body becomes an empty object, so a reply without a body does not end in
        // the catch.
        if (response.isNullOrEmpty()) { JSONObject() } else { JSONObject(response) }
    } catch (e: Exception) { ErrorJson.errorJson(e) }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
