/*
 * Posts a caller-built JSON body to the reset-password endpoint and hands the result, with the
 * task's state, to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import org.json.JSONObject

open class ResetPasswordTask(context: Context,
                             val request: JSONObject,
                             private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(context) {
    override fun doInBackground(vararg params: Uri.Builder): JSONObject? =
        try {
            val r = requestWithBody(baseUrl + "api/v1/auth/reset_password/", request)
            // A non-String reply gives an empty object. Only a String is parsed, and a parse
            // failure falls to errorJson.
            if (r is String) JSONObject(r) else JSONObject()
        } catch (e: Exception) {
            e.errorJson()
        }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
