package app.study.nav.view

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View

/**
 * Uses setBackground from Jelly Bean on, and the older setter below that.
 */
fun View.setBackgroundCompat(drawable: Drawable) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) setBackground(drawable) else setBackgroundDrawable(drawable)
}

/** The same, as Java and Kotlin call it: ViewUtils.setViewBackground(view, drawable). */
object ViewUtils {
    @JvmStatic
    fun setViewBackground(view: View, drawable: Drawable) = view.setBackgroundCompat(drawable)
}
