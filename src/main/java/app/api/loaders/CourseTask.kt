/*
 * Fetches one course of the stored player in the background, like CourseLoader but as an
 * AsyncTask. The status and parsed reply go to the optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONObject

open class CourseTask(con: Context, private val courseId:Int, private val callback: ((state:Int,json:JSONObject?)->Unit)?) : ApiTask(con) {
    private fun buildUrl() = baseUrl+"api/v1/players/${getPlayerId(preferences)}/courses/$courseId/"
    override fun doInBackground(vararg uriBuilder: Uri.Builder) = try {
        val response = sendApiRequestAtGET(buildUrl(),null)
        // An empty or null body yields an empty object, whereas in CourseLoader an empty body ends
        // in the catch.
        if (response.isNullOrEmpty()) { JSONObject() } else { JSONObject(response) }
    } catch (e: Exception) { ErrorJson.errorJson(e) }
    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state,result)
    }
}
