/*
 * Sole sink for screen events; it only queries TrackingGate and records nothing.
 */
package app.study.nav.event

import android.content.Context

object EventLogger {

    @JvmOverloads
    fun logEvent(context: Context, screenCode: Int, actionCode: Int, returnCode: Int, extraParam: Int = -1, depth: Int = -1) {

        TrackingGate.isTrackingEnabled()
    }
}
