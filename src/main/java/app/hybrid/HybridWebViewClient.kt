/*
 * Keeps every link inside the WebView and reacts to finished page loads. A /logout URL logs the
 * activity out; a /switch-native-engine URL starts a background thread that waits 500 ms, then
 * runs SwitchEngineRunnable on the UI thread.
 */
package app.hybrid

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.concurrent.thread
import app.parser.logout
import obrirex.castalia.com.obrirex.hibrid.PWAActivity

internal class HybridWebViewClient(val activity: PWAActivity): WebViewClient()
{
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
    {
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?)
    {
        if (url != null)
        {
            // /logout is checked first, so a URL containing both paths logs out and never switches
            // engine.
            if (url.contains("/logout"))
            {
                activity.logout()
            }
            else if (url.contains("/switch-native-engine"))
            {
                thread {
                    Thread.sleep(500)
                    activity.runOnUiThread(SwitchEngineRunnable(this@HybridWebViewClient))
                }
            }
        }

        super.onPageFinished(view, url)
    }
}
