/*
 * Loads one course of the stored player by GET and returns it parsed as a JSON object. Any
 * exception, such as a body that is not an object, yields ErrorJson.errorJson's result.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

class CourseLoader(con: Context, private val courseId: Int) : BaseLoader(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/courses/$courseId/"
    override fun loadInBackground(): JSONObject? = try {
        val response = sendApiRequestAtGET(buildUrl(),null)
        JSONObject(response)
    } catch (e: Exception) { ErrorJson.errorJson(e) }
}
