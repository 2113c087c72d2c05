package app.ui

import android.os.Handler
import android.os.Message

/**
 * Runs the callback every 200 ms while started; message code 2 marks each tick.
 */
class ProgressHandler : Handler() {
    private val delayMillis: Long = 200L
    private var callback: app.ui.Callback? = null

    fun start(callback: app.ui.Callback) {
        this.callback = callback
        this.sendEmptyMessage(2)
    }

    fun stop() {
        callback = null
        removeMessages(2)
    }

    override fun handleMessage(msg: Message?) {
        val what = msg?.what
        if (what == 2) {
            callback?.run()
            // The next tick is queued after the callback returns, unless the callback called stop().
            if (callback != null) {
                sendMessageDelayed(obtainMessage(2), delayMillis)
            }
        }
    }
}
