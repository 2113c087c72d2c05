package app.event

import app.study.nav.log.LogUtils
import h.d.a.`f_2$a`
import java.util.concurrent.CopyOnWriteArraySet

// Bus that registers and unregisters each object at most once
open class NotOverlappingBus : h.d.a.b() {
    /**
     * Membership uses equals, so an object equal to a registered one is also ignored.
     */
    private val registeredObjects = ArrayList<Any>()

    /**
     * Registering an object already listed only logs. Nothing is added twice.
     */
    override fun b(any: Any) {
        LogUtils.log("NotOverlappingBus", "register(${any.javaClass})")

        if (!registeredObjects.contains(any)) {
            LogUtils.log("NotOverlappingBus", "register(${any.javaClass}) isRegistered")

            registeredObjects.add(any)

            d_4.a(this)

            val foundProducers = (e as `f_2$a`).a(any)
            for ((key, producerMethod) in foundProducers) {
                // putIfAbsent keeps the first producer, so a second producer for the same key
                // fails the require.
                val previousProducer = b.putIfAbsent(key, producerMethod)
                require(previousProducer == null) {
                    "Producer method for type $key found on type ${producerMethod.a_4.javaClass}, " +
                        "but already registered by type ${previousProducer!!.a_4.javaClass}."
                }
                // Handlers already present for this key are each passed along with the new
                // producer.
                val handlers = a_4[key]
                if (!handlers.isNullOrEmpty()) {
                    for (handler in handlers) {
                        a(handler, producerMethod)
                    }
                }
            }
            val foundHandlersMap = (e as `f_2$a`).b(any)
            for ((key, foundHandlers) in foundHandlersMap) {
                var handlers = a_4[key]
                if (handlers == null) {
                    handlers = CopyOnWriteArraySet()
                    // If another set appeared for the key meanwhile, that set is used, so no
                    // handlers are lost.
                    val previousHandlers = a_4.putIfAbsent(key, handlers)
                    if (previousHandlers != null) {
                        handlers = previousHandlers
                    }
                }
                // addAll returns false when every handler was already there, which fails the
                // require.
                require(handlers.addAll(foundHandlers)) { "Object already registered." }
            }

            // Runs only after all handler sets are updated. The producer check repeats for each
            // handler, so the loop stops once it turns false.
            for ((key, foundHandlers) in foundHandlersMap) {
                val producer = b[key]
                if (producer == null || !producer.a()) {
                    continue
                }
                for (foundHandler in foundHandlers) {
                    if (!producer.a()) {
                        break
                    }
                    if (foundHandler.a()) {
                        a(foundHandler, producer)
                    }
                }
            }
        }
    }

    /**
     * Objects that were never registered are ignored without error.
     */
    override fun c(any: Any) {
        if (registeredObjects.contains(any)) {
            LogUtils.log("NotOverlappingBus", "unregister($any) isUnregistered")

            registeredObjects.remove(any)

            d_4.a(this)

            val producersInListener = (e as `f_2$a`).a(any)
            for ((key, oldProducer) in producersInListener) {
                val producer = b[key]
                // The producer stored for the key has to be this object's own, or unregistering
                // throws.
                require((oldProducer != null) && oldProducer == producer) {
                    "Missing event producer for an annotated method. Is ${any.javaClass} registered?"
                }
                // Field d is cleared before the producer is dropped, and likewise on each removed
                // handler below.
                b.remove(key)!!.d = false
            }

            for ((key, foundHandlers) in (e as `f_2$a`).b(any)) {
                val currentHandlers = a(key)
                require((currentHandlers != null) && currentHandlers.containsAll(foundHandlers)) {
                    "Missing event handler for an annotated method. Is ${any.javaClass} registered?"
                }
                for (handler in currentHandlers) {
                    if (foundHandlers.contains(handler)) {
                        handler.d = false
                    }
                }
                currentHandlers.removeAll(foundHandlers)
            }
        }
    }
}
