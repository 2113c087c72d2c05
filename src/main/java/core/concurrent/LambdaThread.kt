/*
 * Wraps a lambda as a Thread whose run simply invokes it.
 */
package core.concurrent

class LambdaThread(
        private val block: () -> Any
) : Thread() {

    override fun run() {

        block()
    }
}
