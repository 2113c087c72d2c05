/*
 * Checks for a newer app version. It fetches JSON from the URL given as the first argument and
 * reads the string field named by the second. It then compares that value with the installed
 * versionName. Any failure in the background step gives null, which onPostExecute ignores. When
 * the remote version is higher, a non-cancelable dialog offers the update, and its button opens
 * the store through MarketRedirectListener.
 */
package app.api.loaders

import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import androidx.appcompat.app.AlertDialog
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONObject

class VersionCheckTask(val context: Context) : AsyncTask<String, Any?, String?>() {
    /**
     * Lines are joined without separators, so newlines in the body are dropped before JSON
     * parsing.
     */
    private fun readStream(instream: InputStream): String {
        val buff = StringBuffer()
        val buffReader = BufferedReader(InputStreamReader(instream, "UTF-8"))
        var line: String? = buffReader.readLine()
        while (line != null) {
            buff.append(line)
            line = buffReader.readLine()
        }
        try {
            instream.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return buff.toString()
    }

    override fun doInBackground(vararg params: String): String? {
        var instream: InputStream? = null
        var websocket: HttpURLConnection? = null
        try {
            val url = URL(params[0])
            websocket = url.openConnection() as HttpURLConnection
            websocket.requestMethod = "GET"
            websocket.connect()
            instream = websocket.inputStream

            val buff = readStream(instream).toString()
            val reader = JSONObject(buff)
            val versionName = reader.getString(params[1])
            instream.close()
            websocket.disconnect()
            return versionName
        } catch (e: Exception) { }

        try {
            websocket?.disconnect()
            instream?.close()
        } catch (e: Exception) {}
        
        return null
    }

    override fun onPostExecute(result: String?) {
        if (null == result) return
        val remoteVersionName = result as String?
        val pm = context.packageManager
        // This stays empty if the package lookup fails, which scores the local version as 0, so
        // any remote version with a nonzero part shows the dialog.
        var localVersionName = ""
        try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            localVersionName = pi.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val remoteVersions = remoteVersionName?.split(Pattern.quote(".")!!.toRegex())?.toTypedArray()
        val localVersions = localVersionName.split(Pattern.quote(".").toRegex()).toTypedArray()
        var nmsRemote = 0
        var nmsLocal = 0
        // Each dot-separated part is weighted by a factor 1000 smaller than the last (1000000,
        // 1000, then 1), and later parts are multiplied by 0. Only leading digits count. For
        // example, 1.12.3 scores 1012003 and 1.2.10 scores 1002010.
        var nmsBase = 1000000
        for (imid in remoteVersions!!) {
            nmsRemote += (imid.takeWhile { it.isDigit() }.toIntOrNull() ?: 0) * nmsBase
            nmsBase /= 1000
        }
        nmsBase = 1000000
        for (imid in localVersions) {
            nmsLocal += (imid.takeWhile { it.isDigit() }.toIntOrNull() ?: 0) * nmsBase
            nmsBase /= 1000
        }
        // Only a strictly higher remote score prompts the user; an equal or lower score does
        // nothing.
        if (nmsRemote > nmsLocal) {
            
            AlertDialog.Builder(context)
                    .setMessage(R.string.message_update_app)
                    .setPositiveButton(R.string.ios_ok, MarketRedirectListener(this))
                    .setCancelable(false)
                    .show()
        }
    }
}
