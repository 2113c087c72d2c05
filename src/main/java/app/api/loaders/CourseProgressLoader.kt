/*
 * Loads the player's course progresses from the v2 API and wraps them in an object.
 * loadCourseProgresses is also called directly by PlayerDashboardLoader.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONArray
import org.json.JSONObject

/**
 * 受講コースの情報を取得する
 */
class CourseProgressLoader(con: Context) : BaseLoader(con) {
    override fun loadInBackground(): JSONObject? {
        return loadCourseProgresses()
    }

    fun loadCourseProgresses(): JSONObject {
        try {
            val res = this.requestWithParams(baseUrl + "api/v2/players/" + getPlayerId(this.preferences) + "/course_progresses/")
            // The reply must be a top-level JSON array, which is stored under course_progresses;
            // an object reply throws and returns the ErrorJson result.
            val courseProgresses = JSONArray(res)
            return JSONObject().put("course_progresses", courseProgresses)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }
}
