/*
 * Asks the server to send an email verification by posting the given JSON body, then passes the
 * reply and the task's state to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import org.json.JSONObject

open class SendEmailVerificationTask(context: Context,
                                     val request: JSONObject,
                                     private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(context) {
    override fun doInBackground(vararg params: Uri.Builder): JSONObject? =
        try {
            val r = requestWithBody(baseUrl + "api/v1/auth/set_email/send/", request)

            // A null or empty reply counts as an empty object, so only a non-empty body is parsed.
            if (!r.isNullOrEmpty()) JSONObject(r) else JSONObject()
        } catch (e: Exception) {
            e.errorJson()
        }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
