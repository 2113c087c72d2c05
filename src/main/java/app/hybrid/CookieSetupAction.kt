/*
 * Clears every cookie, then writes the player id and API token cookies for the web URL between
 * startSync and stopSync. It then posts runnable to handler, so the follow-up runs on the
 * handler's thread whichever thread invoked this.
 */
package app.hybrid

import android.os.Handler
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import app.api.loaders.ServerConfig
import app.prefs.getApiToken
import app.prefs.getPlayerId
import obrirex.castalia.com.obrirex.hibrid.PWAActivity
import kotlin.jvm.internal.Lambda

internal class CookieSetupAction(private val activity: PWAActivity,
                                 private val cookieManager: CookieManager,
                                 private val handler: Handler,
                                 private val runnable: Runnable): Lambda<Unit>(0), () -> Unit
{
    override fun invoke()
    {
        val cookieSyncManager: CookieSyncManager =
            CookieSyncManager.createInstance(activity.applicationContext)

        cookieSyncManager.startSync()
        // Unlike CookieCallback, this path sets no gooc_hybrid cookie and passes no callbacks to
        // setCookie.
        cookieManager.removeAllCookie()
        cookieManager.setCookie(ServerConfig.webUrl,
                "gooc_user_id=${activity.sp.getPlayerId()}")
        cookieManager.setCookie(ServerConfig.webUrl,
                "gooc_token=${activity.sp.getApiToken()}")

        cookieSyncManager.stopSync()
        // sync() asks for the cookies just written to be flushed before the follow-up is posted.
        cookieSyncManager.sync()

        handler.post(runnable)
    }
}
