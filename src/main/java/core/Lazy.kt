package core

import java.io.Serializable
import kotlin.Lazy as LazyValue

/**
 * Computes its value on first access, synchronized on the given lock (or itself), and caches it.
 */
public class Lazy<T> constructor(initializer: () -> T, lock: Any? = null) : LazyValue<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile
    private var cached: Any? = Uninitialized
    private val lock = lock ?: this

    override val value: T
        get() {
            val cached_ = cached
            // The sentinel lets a computed null count as initialized, so null results are cached
            // too.
            if (cached_ !== Uninitialized) return cached_ as T

            return synchronized(lock) {
                // Checked again under the lock because another thread may have finished
                // initializing meanwhile.
                val cached_ = cached
                if (cached_ !== Uninitialized) {
                    cached_ as T
                } else {
                    val typedValue = initializer!!()
                    cached = typedValue
                    // Cleared after its single call so captured objects can be released.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = cached !== Uninitialized

    /**
     * Reports the state without forcing initialization.
     */
    override fun toString(): String = if (cached !== Uninitialized) value.toString() else "Lazy value not initialized yet."
}

/** Marks a value not computed yet, so that a computed null still counts as computed. */
internal object Uninitialized
