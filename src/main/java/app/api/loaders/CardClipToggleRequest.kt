/*
 * POSTs a clip toggle for one card in a section, under the stored player id, and reports the
 * parsed reply with state to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import helpers.ErrorJson
import org.json.JSONObject

open class CardClipToggleRequest(con: Context,
                                 private val sectionId: Int, private val cardId: Int, private val callback: ((Int, JSONObject) -> Unit)?)
    : ApiTask(con) {

    fun buildUrl(): String {
        return baseUrl + "api/v1/players/" + getPlayerId(this.preferences) + "/sections/" + this.sectionId + "/cards/" +
                this.cardId + "/toggle_clip/"
    }

    override fun doInBackground(vararg params: Uri.Builder): JSONObject {
        try {
            val res = this.sendPost(buildUrl())
            // A null or empty body becomes an empty JSONObject; a malformed body or a failed send
            // is caught and returned as the ErrorJson result instead.
            return if (res.isNullOrEmpty()) JSONObject() else JSONObject(res)
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }
    }

    override fun onPostExecute(result: JSONObject) {
        callback?.invoke(state, result)
    }
}
