/*
 * Posts the login request's JSON to the auth login endpoint and passes the result, with the task's
 * state, to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import org.json.JSONObject

open class LoginTask(context: Context,
                     val request: LoginRequest,
                     private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(context) {

    override fun doInBackground(vararg params: Uri.Builder) =
        try {
            val r = requestWithBody(baseUrl + "api/v1/auth/login/", JSONObject(request.toJson()))
            // A reply that is not a String yields an empty object rather than a parse error. A
            // String that fails to parse throws into the catch.
            if (r is String) JSONObject(r) else JSONObject()
        } catch (e: Exception) {
            e.errorJson()
        }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
