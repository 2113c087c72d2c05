/*
 * Runs a background loop that calls sendStoreLog every 30 seconds when the log file exists and
 * preferences hold a positive player id and a non-blank API token. onDestroy sets a volatile flag
 * that ends the loop, and the thread then calls stopSelf. Binding is not supported.
 */
package obrirex.castalia.com.obrirex.utility.logbehavior

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.preference.PreferenceManager
import app.study.nav.log.LogUtils
import app.common.store.sendStoreLog
import app.prefs.getApiToken
import app.prefs.getPlayerId
import kotlin.concurrent.thread

class LogBehaviorService : Service() {

    @Volatile
    var isDestroyed = false

    override fun onCreate() {

        super.onCreate()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {

        isDestroyed = true

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // polls until the service is destroyed, then stops itself
        thread {

            // The flag is read only before each sleep, so one more check can run after
            // destruction.
            while (!isDestroyed) {

                // wait 30s
                Thread.sleep(30_000)

                val isExist = applicationContext.getFileStreamPath("log_behavior_v2.txt").exists()
                val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)

                if (isExist
                        && getPlayerId(sp) > 0
                        && !getApiToken(sp).isBlank()
                ) {

                    LogUtils.log("LogBehaviorV2", "sendStoreLog()")

                    sendStoreLog()
                }
            }

            stopSelf()
        }

        return super.onStartCommand(intent, flags, startId)
    }
}
