/*
 * Sends GET, POST, DELETE and multipart requests through OkHttp and returns each response body as
 * a string. Every request is shaped by buildRequest, which maps ws/wss URLs to http/https and adds
 * language, user-agent and optional token headers. Each request is then run synchronously by call.
 * On SDK 20 and below the lazily built unsafeClient is used, otherwise defaultClient; both come
 * from the same 30-second, cookie-jar builder. get, post and delete retry when the host does not
 * resolve or no body arrives, updating lastStatusCode along the way.
 */
package app.api.loaders

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import app.study.nav.log.LogUtils
import app.prefs.getApiToken
import app.store.ResultCache
import mn.bagshiintuslah800.bagshiin_tuslah.R
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import java.security.KeyStore
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class ApiClient(context: Context) {
    companion object {
        private val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
        private val PNG: MediaType? = MediaType.parse("image/png")

        /**
         * Counts total attempts, not extra retries: the counter is incremented before the check,
         * so a host that never resolves is tried three times.
         */
        private const val MAX_RETRIES = 3

        fun buildClientBuilder(): OkHttpClient.Builder {
            val builder =
                OkHttpClient.Builder()
            builder.connectTimeout(30, TimeUnit.SECONDS)
            builder.readTimeout(30, TimeUnit.SECONDS)
            builder.writeTimeout(30, TimeUnit.SECONDS)
            // A new ResultCache is constructed for each builder, and its listener serves as the
            // cookie jar.
            builder.cookieJar(ResultCache().listener)
            return builder
        }

        fun buildUnsafeClientBuilder(): OkHttpClient.Builder {
            try {
                val trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates, so the TLS context below trusts the system roots.
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = arrayOf<X509TrustManager>(
                    trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
                )
                val sslContext =
                    SSLContext.getInstance("TLS")
                sslContext.init(null, trustManagers, SecureRandom())
                val sslSocketFactory =
                    sslContext.socketFactory
                val builder = buildClientBuilder()
                builder.sslSocketFactory(sslSocketFactory, trustManagers.first())
                val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                // Logs the hostname and session for each check, then returns whatever the
                // platform's default verifier decides.
                builder.hostnameVerifier { hostname, session ->
                    LogUtils.log("ExecNeo", "hostnameVerifier hostname=$hostname")
                    LogUtils.log("ExecNeo", "hostnameVerifier session=$session")
                    defaultHostnameVerifier.verify(hostname, session)
                }
                return builder
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        fun buildUserAgent(context: Context): String {
            var version = ""
            try {
                val packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 128)
                if (packageInfo != null) {
                    val versionName = packageInfo.versionName
                    if (versionName != null) {
                        version = versionName
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            val str = version
            // If the package lookup fails or versionName is null, the version is empty; e.g. name
            // "App", version "1.2", model "Pixel 5", SDK 30 gives "App/1.2(Pixel 5; Android 30)",
            // with no space before the parenthesis.
            return context.getResources().getString(R.string.user_agent_app_name) + "/" + str + "(" + Build.MODEL + "; Android " + Build.VERSION.SDK_INT.toString() + ")"
        }

        /**
         * Joins entries in the map's iteration order as key=value pairs separated by '&',
         * inserting keys and values as given: {a=1, b=2} gives "a=1&b=2", and a null map gives "".
         */
        private fun buildQuery(paramMap: Map<String, String>?): String {
            var query = ""
            if (paramMap != null) {
                val it = paramMap.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    query += (entry.key + "=") + entry.value
                    if (it.hasNext()) {
                        query += "&"
                    }
                }
            }
            return query
        }
    }

    private val context: Context = context

    /**
     * Status code of the response to the current request; -1 until one arrives.
     */
    var lastStatusCode = -1

    var lastMessage = ""

    /**
     * Get with query params
     */
    operator fun get(url: String, queryParams: Map<String, String>?): String {
        var url = url
        var result: String? = null
        var retryCount = 0
        // A non-null but empty map still appends a bare "?" to the URL.
        if (queryParams != null) {
            url += "?" + buildQuery(queryParams)
        }
        // Only UnknownHostException is caught; any other IOException from call propagates to the
        // caller after lastStatusCode has been set to -1.
        while (true) {
            try {
                val client =
                    if (isV4x) unsafeClient else defaultClient
                val request = buildRequest(url).build()
                val response = call(client, request)
                lastStatusCode = response.code()
                val body = response.body()
                // A null body leaves result null, which counts as a failed attempt.
                result = body?.string()
            } catch (e: UnknownHostException) {
                e.printStackTrace()
            }
            if (result == null) {
                if (++retryCount >= MAX_RETRIES) {
                    break
                }
            } else {
                break
            }
        }
        // After three failed attempts the caller gets "", and lastStatusCode shows -1 for a lookup
        // failure or the last response's code for a missing body.
        return result ?: ""
    }

    /**
     * Post with JSON body
     */
    operator fun get(url: String, body: JSONObject?): String {
        // A null body reaches post as null, which post replaces with "{}", so this always sends a
        // POST with a JSON body.
        return post(url, body?.toString())
    }

    /**
     * Post
     */
    fun post(url: String, body: String?): String {
        var result: String? = null
        var retryCount = 0
        while (true) {
            try {
                val client =
                    if (isV4x) unsafeClient else defaultClient
                val requestBody = RequestBody.create(
                    JSON, body ?: "{}"
                )
                val request = buildRequest(url).post(requestBody).build()
                val response = call(client, request)
                lastStatusCode = response.code()
                val body2 = response.body()
                result = body2?.string()
            } catch (e: UnknownHostException) {
                e.printStackTrace()
            }
            if (result == null) {
                if (++retryCount >= MAX_RETRIES) {
                    break
                }
            } else {
                break
            }
        }
        return result ?: ""
    }

    /**
     * Delete
     */
    fun delete(url: String, body: JSONObject?): String {
        var body = body
        var result: String? = null
        var retryCount = 0
        while (true) {
            try {
                // Runs inside the loop but replaces the body only on the first pass; later
                // attempts reuse the same empty object.
                if (body == null) {
                    body = JSONObject()
                }
                val client =
                    if (isV4x) unsafeClient else defaultClient
                val requestBody = RequestBody.create(
                    JSON, body.toString()
                )
                val request = buildRequest(url).method("DELETE", requestBody).build()
                val response = call(client, request)
                lastStatusCode = response.code()
                val body2 = response.body()
                result = body2?.string()
            } catch (e: UnknownHostException) {
                e.printStackTrace()
            }
            if (result == null) {
                retryCount++
                if (retryCount >= MAX_RETRIES) {
                    break
                }
            } else {
                break
            }
        }
        return result ?: ""
    }

    fun buildRequest(url: String): Request.Builder {
        var url = url
        val requestBuilder = Request.Builder()
        if (url.regionMatches(0, "ws:", 0, 3, ignoreCase = true)) {
            url = "http:" + url.substring(3)
        } else {
            if (url.regionMatches(0, "wss:", 0, 4, ignoreCase = true)) {
                url = "https:" + url.substring(4)
            }
        }
        requestBuilder.url(
            HttpUrl.parse(url) ?: throw IllegalArgumentException("unexpected url: $url")
        )
        // Only the language code is sent, such as "en" rather than "en-US".
        val locale = context.getResources().configuration.locale
        requestBuilder.addHeader("Accept-Language", locale.language)
        requestBuilder.addHeader("User-Agent", buildUserAgent(context))
        // The token is read from preferences on every request, so a newly saved token applies at
        // once; an empty token means no Authorization header.
        if (getApiToken(sharedPreferences).isNotEmpty()) {
            requestBuilder.addHeader("Authorization", "Token " + getApiToken(sharedPreferences))
        }
        return requestBuilder
    }

    // Does nothing.
    fun noop(first: String?, second: String?, third: String? = null) {}

    /**
     * Sends the file at path file as a PNG part named "image_file" with filename name and a random
     * boundary. Unlike get or post, it makes one attempt with the client passed in and returns
     * null when there is no body.
     */
    fun uploadMultipart(client: OkHttpClient, url: String, name: String?, file: String?): String? {
        val boundary = UUID.randomUUID().toString()
        val inputStream =
            RequestBody.create(PNG, File(file))
        val requestBody =
            MultipartBody.Builder(boundary).setType(MultipartBody.FORM).addFormDataPart("image_file", name, inputStream)
                .build()
        val request = buildRequest(url).post(requestBody).build()
        val response = call(client, request)
        lastStatusCode = response.code()
        val body = response.body()
        return body?.string()
    }

    /**
     * Runs the request. A failed one leaves -1, not the status of an earlier request; the status
     * changes only when a request ends, so a result delivered again still reads its own.
     */
    private fun call(client: OkHttpClient, request: Request) =
        try { client.newCall(request).execute() } catch (e: IOException) { lastStatusCode = -1; throw e }

    /**
     * True on SDK 20 and below; decides which client get, post and delete use.
     */
    val isV4x: Boolean by lazy { 20 >= Build.VERSION.SDK_INT }

    val defaultClient by lazy {
        buildClientBuilder().build()
    }

    val unsafeClient by lazy {
        buildUnsafeClientBuilder().build()
    }

    /**
     * Looked up again on every access rather than cached.
     */
    val sharedPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(this.context)
}
