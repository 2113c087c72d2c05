/*
 * Loads the ranking of one course for the stored player by GET. The body must be a JSON object;
 * otherwise the thrown exception becomes ErrorJson.errorJson's result.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

class CourseRankingLoader(con: Context, private val courseId: Int) : BaseLoader(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/courses/$courseId/ranking/"
    override fun loadInBackground(): JSONObject? = try {
        val response = sendApiRequestAtGET(buildUrl(),null)
        JSONObject(response)
    } catch (e: Exception) { ErrorJson.errorJson(e) }
}
