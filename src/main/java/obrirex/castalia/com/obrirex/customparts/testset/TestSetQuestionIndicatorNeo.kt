/*
 * A horizontal strip with one indicator view per question. Setting count rebuilds the strip, and
 * setting position scrolls to that point's x offset. When a touch lifts, the scroll offset is
 * snapped to the nearest point, and SpecifiedPosition is posted on AppBus if the position changed.
 * All offsets come from the width of the first point, so every point is treated as equally wide.
 */
package obrirex.castalia.com.obrirex.customparts.testset

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import app.event.AppBus
import app.event.SpecifiedPosition
import app.courses.testset.QuestionIndicatorView
import app.courses.testset.ScrollToRunnable
import app.courses.testset.TestSetIndicatorLayout
import mn.bagshiintuslah800.bagshiin_tuslah.R

internal class TestSetQuestionIndicatorNeo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : HorizontalScrollView(context, attrs, defStyle) {

    private val pointContainer = TestSetIndicatorLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL

    }

    /**
     * Each entry is a closure that reads pointWidth when invoked. This gives the current measured
     * width, not the width when count was set, when the new views are still unmeasured.
     */
    private var pointOffsets: Array<() -> Int>? = null

    var count: Int = -1
        set(value) {
            // A negative value makes the Array constructor throw, and zero leaves an empty strip.
            pointOffsets = Array(value, init = { position ->
                return@Array { pointWidth * position }
            })
            pointContainer.removeAllViews()
            (0..value - 1).forEach {
                pointContainer.addView(QuestionIndicatorView(pointContainer.context))
            }

            field = value
        }

    private val pointWidth: Int
        get() = pointContainer.getIndicatorAt(0)?.measuredWidth ?: 0

    private val threshold: Int
        get() = pointWidth / 2

    var position: Int = 0
        set(value) {
            val targetX = pointWidth * value
            // Posting defers the scroll until pending layout has run on the UI thread.
            post(ScrollToRunnable(this, targetX))
            field = value
        }

    init {
        isSmoothScrollingEnabled = true
        addView(pointContainer)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev !== null && ev.action == MotionEvent.ACTION_UP) {
            val previousPosition = position

            when {
                pointWidth == 0 -> Unit // No measured points to align to
                // An exact multiple maps directly: with 40 px points, scrollX 80 gives position 2.
                scrollX % pointWidth == 0 -> // OK to align to integral number
                    position = scrollX / pointWidth
                else -> { // Not OK to align to integral number
                    val offsets = this.pointOffsets
                    if (offsets != null) {
                        // This finds the first offset right of scrollX, falling back to the last
                        // offset. With 40 px points and scrollX 90, dx is 120. Since 30 is not
                        // under the 20 px threshold, position becomes 2. With scrollX 110, 10 is
                        // under the threshold, so position becomes 3.
                        val dx = offsets.firstOrNull { scrollX - it() < 0 }?.invoke() ?: offsets.let {
                            return@let it[it.lastIndex]()
                        }
                        position = when (dx - scrollX < threshold) {
                            true -> dx / pointWidth
                            else -> dx / pointWidth - 1
                        }
                    }
                }

            }
            val currentPosition = position
            // The setter has already posted the snap scroll. The event goes out only for a real
            // change.
            if (previousPosition != currentPosition) {
                AppBus.bus.post(SpecifiedPosition(currentPosition))
            }
        }
        // The touch still reaches HorizontalScrollView, so normal scrolling and flinging continue.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns null and does nothing for an index with no point. resetPoint restores the unanswered
     * background and clears the image.
     */
    fun markAnswered(position: Int) = pointContainer.getIndicatorAt(position)?.run {
        setBackgroundResource(0)
        setImageResource(R.drawable.ic_answered_question)
    }

    fun resetPoint(position: Int) = pointContainer.getIndicatorAt(position)?.run {
        setBackgroundResource(R.drawable.test_set_question_indicator)
        setImageResource(0)
    }
}
