/*
 * Shows a web app in a WebView. onCreate rejects API levels below 19, enables JavaScript, installs
 * a custom client and accepts cookies, then hands a load task to a cookie step that differs by API
 * level. From API 21 the asynchronous removeAllCookies delivers its result to a callback that also
 * gets the manager, a latch, a main-thread Handler and the task. On older versions a background
 * thread runs the setup action with the manager, Handler and task. Back presses walk the WebView
 * history first.
 */
package obrirex.castalia.com.obrirex.hibrid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.webkit.CookieManager
import app.hybrid.CookieCallback
import app.hybrid.CookieSetupAction
import app.hybrid.HybridWebViewClient
import app.hybrid.LoadHomeRunnable
import app.hybrid.LoadHomeTask
import kotlinx.android.synthetic.main.act__pwa.*
import mn.bagshiintuslah800.bagshiin_tuslah.R
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

class PWAActivity : Activity() {

    override fun onBackPressed() {
        // Leaves the activity only once the WebView has no earlier page.
        if (mainView.canGoBack()) {

            mainView.goBack()

        } else {

            super.onBackPressed()
        }
    }

    val sp : SharedPreferences
            by lazy {
                PreferenceManager.getDefaultSharedPreferences(applicationContext)
            }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.act__pwa)

        if (Build.VERSION.SDK_INT < 19) {

            throw IllegalStateException("require upper API19(4.4)")
        }

        val wvs = mainView.settings
        wvs!!.javaScriptEnabled = true

        mainView.webViewClient = HybridWebViewClient(this)

        if (21 <= Build.VERSION.SDK_INT) {

            val manager = CookieManager.getInstance()
            manager.setAcceptCookie(true)

            // It is created on the main thread in onCreate, so it posts to the main looper.
            val handler = Handler()

            val task = LoadHomeRunnable(this)
            val barrier = CountDownLatch(3)

            manager.removeAllCookies(
                    CookieCallback(this, manager, barrier, handler, task)
            )

        } else {

            val manager = CookieManager.getInstance()
            manager.setAcceptCookie(true)

            val handler = Handler()
            val task = LoadHomeTask(this)

            thread(
                    block = CookieSetupAction(this, manager, handler, task)
            )
        }
    }

    companion object {

        fun newIntent(con: Context): Intent = Intent(con, PWAActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
