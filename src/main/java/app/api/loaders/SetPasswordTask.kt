/*
 * Posts a JSON body to the set-password endpoint and delivers the reply, with the task's state, to
 * an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import org.json.JSONObject

open class SetPasswordTask(context: Context,
                           val request: JSONObject,
                           private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(context) {
    override fun doInBackground(vararg params: Uri.Builder): JSONObject? {
        return try {
            val r = requestWithBody(baseUrl + "api/v1/auth/set_password/", request)

            // Null or empty replies become an empty object instead of a parse error. Exceptions
            // from the call or the parse become errorJson's object.
            if (!r.isNullOrEmpty()) JSONObject(r) else JSONObject()
        } catch (e: Exception) {
            e.errorJson()
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
