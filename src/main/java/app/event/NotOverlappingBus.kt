/*
 * Wraps the Otto Bus so register and unregister reach the base class only when the local list
 * shows the object's state would change. registeredObjects mirrors what has been passed to super.
 * A repeated register, or an unregister of an unknown object, does nothing.
 */
package app.event

import app.study.nav.log.LogUtils
import com.squareup.otto.Bus

// Bus that registers and unregisters each object at most once
open class NotOverlappingBus : Bus() {
    private val registeredObjects = ArrayList<Any>()

    override fun register(any: Any) {
        LogUtils.log("NotOverlappingBus", "register(${any.javaClass})")

        // contains uses equals, so an object equal to one already registered is skipped as well.
        if (!registeredObjects.contains(any)) {
            LogUtils.log("NotOverlappingBus", "register(${any.javaClass}) isRegistered")

            registeredObjects.add(any)
            super.register(any)
        }
    }

    override fun unregister(any: Any) {
        if (registeredObjects.contains(any)) {
            LogUtils.log("NotOverlappingBus", "unregister($any) isUnregistered")

            registeredObjects.remove(any)
            super.unregister(any)
        }
    }
}
