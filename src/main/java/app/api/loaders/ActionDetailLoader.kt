/*
 * Fetches one action of the stored player by GET and returns it parsed. Any exception, including a
 * body that is not a JSON object, yields ErrorJson.errorJson's result instead.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

class ActionDetailLoader(con: Context, private val actionId: Int) : BaseLoader(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/actions/$actionId/"
    override fun loadInBackground(): JSONObject? = try {
        val response = sendApiRequestAtGET(buildUrl(),null)
        JSONObject(response)
    } catch (e: Exception) { ErrorJson.errorJson(e) }
}
