/*
 * Requests the given URL exactly as passed, without baseUrl or a player id, and hands the parsed
 * object to the callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import helpers.ErrorJson
import org.json.JSONObject

/**
 * 与えられたUrlにリクエストする。
 * JSONObjectを返す。
 */
open class JsonUrlRequest(con: Context,
                          private val apiUrl: String,
                          private val callback: ((JSONObject?, Int) -> Unit)?) : ApiTask(con) {

    override fun onPostExecute(result: JSONObject?) {
        // The argument order here is result then state, the reverse of the other request
        // callbacks.
        callback?.invoke(result, state)
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val res = this.requestWithParams(apiUrl)
            return JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }
}
