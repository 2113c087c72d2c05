/*
 * Writes three cookies for the web URL when a Boolean result arrives, ignoring the value itself:
 * the player id, the API token and the app's user-agent text. Each setCookie call gets its own
 * CountDownValueCallback, numbered 0, 1 and 2 and given this object. CookieLatchAction then reads
 * latch, handler and runnable from this object's fields.
 */
package app.hybrid

import android.net.Uri
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.ValueCallback
import app.api.loaders.ApiClient
import app.api.loaders.ServerConfig
import kotlin.concurrent.thread
import app.prefs.getApiToken
import app.prefs.getPlayerId
import obrirex.castalia.com.obrirex.hibrid.PWAActivity
import unnamed.CountDownValueCallback
import java.util.concurrent.CountDownLatch

internal class CookieCallback(val activity: PWAActivity,
                              val cookieManager: CookieManager,
                              @JvmField val latch: CountDownLatch,
                              val handler: Handler,
                              val runnable: Runnable): ValueCallback<Boolean>
{
    override fun onReceiveValue(value: Boolean?)
    {
        // With no stored player, getPlayerId returns -1, so this cookie reads gooc_user_id=-1.
        cookieManager.setCookie(ServerConfig.webUrl,
                "gooc_user_id=${activity.sp.getPlayerId()}",
                CountDownValueCallback<Boolean>(0, this))
        cookieManager.setCookie(ServerConfig.webUrl,
                "gooc_token=${activity.sp.getApiToken()}",
                CountDownValueCallback<Boolean>(1, this))
        cookieManager.setCookie(ServerConfig.webUrl,
                "gooc_hybrid=${Uri.parse(ApiClient.buildUserAgent(
                        activity.applicationContext))}",
                CountDownValueCallback<Boolean>(2, this))

        // Awaiting the latch on a new thread keeps the caller's thread free; runnable reaches the
        // handler's thread only once the latch opens.
        thread(block = CookieLatchAction(this))
    }
}
