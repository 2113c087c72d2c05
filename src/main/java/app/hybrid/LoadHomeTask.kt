/*
 * Does the same as LoadHomeRunnable in one expression, finding the main WebView and loading the
 * web URL on the UI thread.
 */
package app.hybrid

import android.webkit.WebView
import app.api.loaders.ServerConfig
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.hibrid.PWAActivity

internal class LoadHomeTask(private val activity: PWAActivity): Runnable
{
    override fun run()
    {
        activity.findViewById<WebView>(ResourceIds.mainView).loadUrl(ServerConfig.webUrl)
    }
}
