/*
 * Loads the web URL into the activity's main WebView; it must run on the UI thread, since it
 * touches a view.
 */
package app.hybrid

import android.webkit.WebView
import app.api.loaders.ServerConfig
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.hibrid.PWAActivity

internal class LoadHomeRunnable(private val activity: PWAActivity): Runnable
{
    override fun run()
    {
        val wv: WebView = activity.findViewById<WebView>(ResourceIds.mainView)
        wv.loadUrl(ServerConfig.webUrl)
    }
}
