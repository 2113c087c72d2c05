package app.common.store

import app.study.nav.event.TrackingGate

/**
 * The upload of the behaviour log (log_behavior_v2.txt). Like EventLogger it only asks
 * TrackingGate, which keeps tracking off, so nothing is sent.
 */
fun sendStoreLog() {
    TrackingGate.isTrackingEnabled()
}
