/*
 * Sends the request object to the email verification endpoint via sendApiRequestAtPOST. Unlike the
 * other tasks, its URL has no player id. The status and parsed reply go to the optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import common.support.helper.util.ErrorJson
import org.json.JSONObject

open class SetEmailVerifyTask(
    con: Context,
    private val request: JSONObject,
    private val callback: ((Int,JSONObject?)->Unit)?) : ApiTask(con) {
    override fun doInBackground(vararg params: Uri.Builder) = try {
        val response = sendApiRequestAtPOST(baseUrl+"api/v1/auth/set_email/verify/",request)
        if (response.isNullOrEmpty()) { JSONObject() } else { JSONObject(response) }
    } catch (e: Exception) { ErrorJson.errorJson(e) }

    override fun onPostExecute(result: JSONObject?) {
        callback?.invoke(state, result)
    }
}
