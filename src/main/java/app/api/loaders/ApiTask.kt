/*
 * Base for one-shot AsyncTask API calls. Each task builds its own ApiClient, and subclasses form a
 * URL from baseUrl and the stored player id, call a send helper in doInBackground, and read state
 * in onPostExecute. Since state mirrors the client's last status code, it describes only this
 * task's request and is meaningful only after doInBackground has run.
 */
package app.api.loaders

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.AsyncTask
import java.net.UnknownHostException
import org.json.JSONObject

abstract class ApiTask(con: Context) : AsyncTask<Uri.Builder, Void, JSONObject>() {
    protected val client: ApiClient = ApiClient(con)
    val state: Int get() = client.lastStatusCode
    // Other names callers use for state.
    val statusCode: Int get() = state
    val responseCode: Int get() = state
    protected val preferences: SharedPreferences get() = client.sharedPreferences
    protected fun sendApiRequestAtGET(strUrl: String, params: Map<String,String>? = null) = client.get(strUrl, params)
    protected fun sendApiRequestAtPOST(strUrl: String, body: JSONObject? = null) = client.get(strUrl, body)
    protected fun sendApiRequestAtDELETE(strUrl: String, body: JSONObject? = null) = client.delete(strUrl, body)
    // Other names the tasks use for the GET and POST above.
    protected fun requestWithParams(strUrl: String, params: Map<String,String>? = null) = sendApiRequestAtGET(strUrl, params)
    protected fun requestWithBody(strUrl: String, body: JSONObject? = null) = sendApiRequestAtPOST(strUrl, body)
    protected fun sendGet(strUrl: String) = sendApiRequestAtGET(strUrl)
    protected fun sendPost(strUrl: String) = sendApiRequestAtPOST(strUrl)
    protected fun uploadFile(strUrl: String, filePath: String, sFileName: String): String {
        var response: String? = null
        client.noop(client.lastMessage, strUrl)
        // Which client is used depends on client.isV4x; CardsLoader makes the same choice when
        // reading cookies.
        val httpClient = if (client.isV4x) client.unsafeClient else client.defaultClient
        var i = 0
        // at most three attempts until a response arrives
        do {
            try {
                // Only UnknownHostException is caught and retried; any other exception leaves this
                // method. A null return also counts as no response, so two host failures followed
                // by a reply return that third reply.
                response = client.uploadMultipart(httpClient, strUrl, sFileName, filePath)
            } catch (e: UnknownHostException) {
                e.printStackTrace()
            }
            i++
        } while (response == null && i < 3)
        // After three attempts without a response the caller gets an empty string rather than
        // null.
        return response ?: ""
    }

    companion object {
        /**
         * Read once when the companion is initialised; every task URL is this base followed by a
         * relative path.
         */
        val baseUrl: String = APIConst.API_BASE_URL
    }
}
