/*
 * Base for the AsyncTaskLoader-based API reads. Each loader owns an ApiClient, exposes its last
 * status code as state, and offers GET helpers that subclasses call from loadInBackground.
 */
package app.api.loaders

import android.content.AsyncTaskLoader
import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

abstract class BaseLoader(con: Context) : AsyncTaskLoader<JSONObject>(con) {
    protected val client = ApiClient(con)
    open val state: Int get() = client.lastStatusCode
    // Another name callers use for state.
    val statusCode: Int get() = state
    val preferences: SharedPreferences get() = client.sharedPreferences

    override fun onStartLoading() {
        super.onStartLoading()
        // Without forceLoad, starting the loader would never run loadInBackground; with it, each
        // start issues a fresh request.
        forceLoad()
    }

    fun sendApiRequestAtGET(strUrl: String, params: HashMap<String,String>? = null) = client.get(strUrl, params)
    // Other names the loaders use for the GET above.
    fun requestWithParams(strUrl: String, params: HashMap<String,String>? = null) = sendApiRequestAtGET(strUrl, params)
    fun sendGet(strUrl: String) = sendApiRequestAtGET(strUrl)

    companion object {
        val baseUrl: String = APIConst.API_BASE_URL
    }
}
