/*
 * Loads all courses of the stored player. The body must be a JSON array and is returned wrapped
 * under "courses"; any exception yields ErrorJson.errorJson's result.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONArray
import org.json.JSONObject

open class CoursesLoader(con: Context) : BaseLoader(con) {
    override fun loadInBackground(): JSONObject = try {
        val response = sendApiRequestAtGET(baseUrl+"api/v1/players/${getPlayerId(preferences)}/courses/",null)
        JSONObject().put("courses",JSONArray(response))
    } catch (e: Exception) { ErrorJson.errorJson(e) }
}
