/*
 * Reads or writes the stored player's device notice settings in the background. usePost picks
 * sendApiRequestAtPOST with body; otherwise a GET without parameters is sent. The status and
 * parsed reply go to the optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

open class DeviceNoticeSettingsTask(
    con: Context,
    private val usePost: Boolean,
    private val body: JSONObject? = null,
    private val callback: ((state:Int,json:JSONObject?)->Unit)? = null) : ApiTask(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/device_notice_settings/"
    override fun doInBackground(vararg uriBuilder: Uri.Builder) = try {
        // body is sent only on the usePost branch and is ignored on the GET branch.
        val response =      if (usePost) { sendApiRequestAtPOST(buildUrl(),body) }
                            else { sendApiRequestAtGET(buildUrl(),null) }
        if (response.isNullOrEmpty()) { JSONObject() } else { JSONObject(response) }
    } catch (e: Exception) { ErrorJson.errorJson(e) }
    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state,result)
    }
}
