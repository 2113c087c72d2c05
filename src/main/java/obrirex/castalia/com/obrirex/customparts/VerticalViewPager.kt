/*
 * Makes a ViewPager scroll vertically. A page transformer cancels the horizontal slide and moves
 * pages along Y instead, and the touch overrides swap X and Y so that a vertical drag reads as a
 * horizontal one. When swipeHold is true, both overrides return false.
 */
package obrirex.castalia.com.obrirex.customparts

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

// vertical scrolling viewer
open class VerticalViewPager @JvmOverloads constructor(
        con: Context, attrs: AttributeSet? = null) : ViewPager(con, attrs) {

    private class VerticalPageTransformer : ViewPager.PageTransformer {

        /**
         * For a page at position 0.5 on a 1000 by 2000 view, translationX -500 cancels the pager's
         * own shift and translationY 1000 puts the page half a page down.
         */
        override fun transformPage(page: View, position: Float) {
            when {
                position < -1 -> // [-Infinity,-1)
                    // This page is way off-screen.
                    page.alpha = 0f
                position <= 1 -> {
                    // [-1,1]
                    page.alpha = 1f
                    // Counteract the default slide transition
                    page.translationX = page.width * -position
                    //set Y position to swipe in from top
                    val yPosition = position * page.height
                    page.translationY = yPosition
                }
                else -> // (1,+Infinity]
                    // This page is way off-screen.
                    page.alpha = 0f
            }
        }
    }
    var swipeHold = false

    init {
        setPageTransformer(true, VerticalPageTransformer())
    }

    /**
     * Scales each coordinate into the other axis's range, e.g. on a 1000 by 2000 view (250, 1000)
     * becomes (500, 500); a second call restores the original point.
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = width
        val height = height
        val newX = ev.y / height * width
        val newY = ev.x / width * height
        ev.setLocation(newX, newY)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?) : Boolean {
        if (swipeHold) return false
        if (ev is MotionEvent) {
            val intercepted: Boolean
            swapXY(ev)
            intercepted = super.onInterceptTouchEvent(ev)
            // Swaps back so that the same event, if it is then passed to children, keeps its real
            // coordinates.
            swapXY(ev)
            return intercepted
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (swipeHold) return false
        if (ev is MotionEvent) {
            swapXY(ev)
            return super.onTouchEvent(ev)
        }
        return super.onTouchEvent(ev)
    }

}
