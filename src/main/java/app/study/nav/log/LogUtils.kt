package app.study.nav.log

/**
 * log discards its tag and message, so calls produce no output.
 */
object LogUtils {

    @JvmStatic
    fun log(tag: String, msg: String) {
        // Intentionally does nothing.
    }
}
