/*
 * Fetches one player's record by GET, using the id passed in rather than the one in preferences.
 * It gives the parsed JSON and the task's state to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import org.json.JSONObject

open class PlayerInfoTask(private val callback: ((Int, JSONObject?) -> Unit)?,
                          context: Context,
                          val playerId: Int,
                          apiToken: String) : ApiTask(context) {
    /**
     * Fixed at construction, so it uses baseUrl and playerId as they are then, not on each
     * request.
     */
    private val url: String = "${baseUrl}api/v1/players/$playerId/"

    override fun doInBackground(vararg params: Uri.Builder): JSONObject? {
        return try {
            val r = sendGet(url)
            if (r is String) JSONObject(r) else JSONObject()
        } catch (e: Exception) {
            e.errorJson()
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
