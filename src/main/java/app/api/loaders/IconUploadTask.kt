/*
 * Uploads the file at filePath under fileName to the icon endpoint for the player id stored in
 * preferences, then parses the reply as JSON. Any exception, including an unparseable reply,
 * yields an empty JSONObject, and onPostExecute passes the task's state with that result to
 * onPost.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

class IconUploadTask(context: Context, private val filePath: String, private val fileName: String, private val onPost: (Int, JSONObject?) -> Unit) : ApiTask(context) {
    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        return try {
            app.study.nav.log.LogUtils.log("API16", "filePath=$filePath, fileName=$fileName")
            val response = uploadFile("${baseUrl}api/v1/players/${getPlayerId(this.preferences)}/icon/", filePath, fileName)
            app.study.nav.log.LogUtils.log("API16", "response=$response")
            JSONObject(response)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        onPost(this.state, result)
    }
}
