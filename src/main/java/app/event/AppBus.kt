/*
 * Single app-wide bus object; the bus field gives Java callers a static reference to it.
 */
package app.event

object AppBus : NotOverlappingBus() {
    @JvmField val bus = this
}
