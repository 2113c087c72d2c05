package app.study.nav.log

/**
 * log discards its tag and message, so calls produce no output.
 */
class LogUtils {

    companion object {

        fun log(tag: String, msg: String) {
            // Intentionally does nothing.
        }
    }
}
