/*
 * Switch checked before logging; it always reports tracking as disabled.
 */
package app.study.nav.event

import java.util.concurrent.locks.ReentrantLock

object TrackingGate {

    val lock = ReentrantLock()

    @JvmStatic
    fun isTrackingEnabled(): Boolean {
        return false
    }
}
