/*
 * Attaches one throwable to another as suppressed through a Throwable.addSuppressed method found
 * by reflection, so callers also work on runtimes that lack that method.
 */
package core.platform

import java.lang.reflect.Method

open class SuppressionHelper {

    // Throwable.addSuppressed(Throwable) looked up reflectively; null where the runtime lacks it
    object AddSuppressedMethod {
        val method: Method?
        init {
            method =
                    Throwable::class.java.methods.find {
                        it.name == "addSuppressed"
                                && (it.parameterTypes.size == 1)
                                && it.parameterTypes[0] == Throwable::class.java
                    }
        }
    }

    /**
     * The nested object runs its lookup on first use; when no method was found, this call does
     * nothing.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {

        AddSuppressedMethod.method?.invoke(cause, exception)
    }
}
