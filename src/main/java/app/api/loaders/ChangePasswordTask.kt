/*
 * Sends a change-password request to the auth endpoint and passes the parsed reply, with the
 * task's state, to a required callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import org.json.JSONObject

class ChangePasswordTask(context: Context,
                         private val request: ChangePasswordRequest,
                         val callback: (Int, JSONObject?) -> Unit) : ApiTask(context) {
    override fun doInBackground(vararg params: Uri.Builder): JSONObject? =
        try {
            // The Gson string is reparsed into a JSONObject because requestWithBody takes a
            // JSONObject body. A reply that does not parse throws and becomes errorJson's object.
            val r = requestWithBody(baseUrl + "api/v1/auth/change_password/", JSONObject(request.toJson()))
            JSONObject(r)
        } catch (e: Exception) {
            e.errorJson()
        }

    override fun onPostExecute(result: JSONObject?) = callback(state, result)
}
