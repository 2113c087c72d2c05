/*
 * Posts a stay record for one card in a section and gives the inherited state and the resulting
 * JSON to an optional callback.
 */
package app.api.loaders

import android.content.Context
import android.net.Uri
import app.prefs.getPlayerId
import org.json.JSONObject

/**
 * Section 중에 해당한 card에 해당한 Loader
 *
 */
class SectionCardsTask(context: Context, private val sectionId: Int,
        private val cardId: Int,
        private val callback: ((Int, JSONObject) -> Unit)?) : ApiTask(context){

    private fun getCardsUrl() = baseUrl + "api/v1/players/" +
            preferences.getPlayerId() + "/sections/" + sectionId + "/cards/" + cardId + "/stay/"

    override fun doInBackground(vararg params: Uri.Builder?): JSONObject?  {
        try {
            val json = sendPost(getCardsUrl())
            // A null or empty response becomes an empty JSONObject instead of failing in the
            // parser.
            return if (!json.isNullOrEmpty()) JSONObject(json) else JSONObject()
        } catch (e: Exception) {
            return e.errorToJson()
        }
    }


    override fun onPostExecute(result: JSONObject?) {
        // The cast assumes a non-null result; a null would throw before the callback runs.
        val json = result as JSONObject
        callback?.invoke(state, json)
    }

}
