/*
 * A WebView subclass that holds public counters and an optional OnPickPickListener for callers to
 * read or set. Its measuring and configuration-change handling go straight to WebView.
 */
package obrirex.castalia.com.obrirex.customparts.studycard

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

class StudyCardTextWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : WebView(context, attrs, defStyle) {

    var measureCount = 0
    var countStartTime = 0L
    var onPickPickListener: OnPickPickListener? = null

    var prevMeasuredHeight = 0
    var prevGap = 0
    var pickPickCount = 0

    /**
     * Declares no members, so callers can only assign an instance or null.
     */
    interface OnPickPickListener {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return
    }
}
