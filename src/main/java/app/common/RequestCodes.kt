/*
 * Holds one shared thread-safe counter, starting at 1, for handing out request codes.
 */
package app.common

import java.util.concurrent.atomic.AtomicInteger

/**
 * ここでRequestCodeを採番しておく。
 */
object RequestCodes {

    @JvmField
    val nextRequestCode = AtomicInteger(1)

}
