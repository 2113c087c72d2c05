/*
 * Lets the user pull a flash card down to go back. The gesture detector's onScroll turns downward
 * drags at the top of the card body into a negative padding, and onLayout and updateStateView
 * shift the single child down by that amount. While the finger is down the state is tentative; on
 * release dispatchTouchEvent makes it open or closing and starts Flinger, which moves padding back
 * toward 0 through applyDrag. The hint text fades with the pull, and updateHandle fires once,
 * guarded by executeBack, as the card closes.
 */
package obrirex.castalia.com.obrirex.customparts.studycard

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import mn.bagshiintuslah800.bagshiin_tuslah.R

/*
 * フラッシュカードで使用される背景を引っ張る部分を扱うためのカスタムコンポーネントクラス
 */

class PullToBackLayoutNeo @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), GestureDetector.OnGestureListener {

    /**
     * Assigning a view hides it and makes it fully transparent until a pull reveals it.
     */
    var scBackText: TextView? = null
        set(value) {
            value?.alpha = 0f
            value?.visibility = GONE
            field = value
        }
    /**
     * Pull distance in pixels, kept at or below 0 by onScroll; the child is laid out and offset to
     * top = -padding.
     */
    var padding = 0
    private var pullRemainder = 0f
    val detector = GestureDetector(context, this)
    val flinger = Flinger()
    var executeBack = false
    var pullEnabled = true
    /**
     * True while Flinger runs, then set to the final canDrag; it lets applyDrag move padding in
     * the closed state and is the touch result in the drag state.
     */
    var autoScroller = false
    var testSet = false
    
    val scReleaseToBack by lazy { resources.getString(R.string.scReleaseToBack) }
    val scPullCard by lazy { resources.getString(R.string.scPullCard) }
    
    companion object {
        const val STATE_CLOSE = 1
        const val STATE_UP_TENTATIVE = 2
        const val STATE_OPEN = 3
        const val STATE_DOWN_TENTATIVE = 4
        const val STATE_CLOSING = 5
        const val STATE_TOUCH_DRAG = 6
	}

	/**
	 * Read from resources each time, so orientation changes apply; for example, a 300 px dimension
	 * gives 300 in portrait and 150 in landscape.
	 */
	val MAXHEIGHT: Int
		get() {
		    val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
		    val maxHeight = resources.getDimensionPixelSize(R.dimen.pullToBackMaxHeight)
		    return if (isPortrait) maxHeight else maxHeight / 2
	    }

    var position = -1

    var state = STATE_CLOSE
    
    var updateHandle: (() -> Unit)? = null

    init {
        this.isDrawingCacheEnabled = true
        this.clipChildren = true
        // GestureDetector stops calling onScroll after a long press, so disabling it keeps a slow,
        // held pull moving.
        detector.setIsLongpressEnabled(false)
    }

    /**
     * The background is first set to color 0, so it is a ColorDrawable with rgb 0; the cast then
     * holds and the background becomes black at the given alpha. The text keeps its rgb and only
     * its alpha changes.
     */
    private fun setScBackTextAlpha(alpha: Int) {
        scBackText?.apply {
            setBackgroundColor(Color.alpha(0))
            var color = (background as ColorDrawable).color
            setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)))
            color = currentTextColor
            setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)))
        }
    }

    fun onViewOffset(view: View, offsetY: Int) {
        view.offsetTopAndBottom(offsetY)
        if (scBackText?.text?.toString() == scPullCard) {
            scBackText?.text = scReleaseToBack
        }
    }

    /**
     * Moves the child so its top equals -padding, then applies the hint look for the state; for
     * example, top 20 and padding -50 give an offset of 30.
     */
    fun updateStateView() {
        val targetView = getChildAt(0)
        val top = targetView.top
        val offsetY = -padding - top
        when (state) {
            STATE_CLOSE -> {
                setScBackTextAlpha(0)
                scBackText?.visibility = GONE
            }
            STATE_UP_TENTATIVE,
            STATE_OPEN -> {
                targetView.offsetTopAndBottom(offsetY)
                // Alpha grows with the pull: MAXHEIGHT 200 and padding -100 give 255/200*100 =
                // 127.5, truncated to 127.
                val alpha = (255f / MAXHEIGHT * -padding).toInt()
                setScBackTextAlpha(alpha)
                if (scBackText != null && GONE == scBackText?.visibility && !testSet) {
                    scBackText?.visibility = VISIBLE
                }
                if (scBackText?.text?.toString() == scReleaseToBack) {
                    scBackText?.text = scPullCard
                }
            }
            STATE_DOWN_TENTATIVE -> {
                onViewOffset(targetView, offsetY)
            }
            STATE_CLOSING -> {
                if (updateHandle != null && !executeBack) {
                    updateHandle?.invoke()
                    setScBackTextAlpha(0)
                    executeBack = true
                }
                onViewOffset(targetView, offsetY)
            }
            STATE_TOUCH_DRAG -> {
                targetView.offsetTopAndBottom(offsetY)
            }
        }
        invalidate()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!pullEnabled) return  super.dispatchTouchEvent(ev)
        detector.onTouchEvent(ev)
        val action = ev?.action
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                val child = getChildAt(0)
                if (child.top != 0) { updateStateView() }
            }
            // Release turns the tentative states into final ones. An open pull that reached
            // MAXHEIGHT becomes closing, and either way Flinger animates the card.
            MotionEvent.ACTION_UP -> {
                if (state == STATE_UP_TENTATIVE) { state = STATE_OPEN }
                if (state == STATE_DOWN_TENTATIVE) { state = STATE_CLOSING }
                if (padding < 0) {
                    when (state) {
                        STATE_OPEN -> {
                            if ((Math.abs(padding) >= MAXHEIGHT)) { state = STATE_CLOSING }
                            startFling()
                            setScBackTextAlpha(0)
                            scBackText?.visibility = GONE
                            scBackText?.text = scReleaseToBack
                        }
                        STATE_CLOSING -> {
                            state = STATE_CLOSING
                            startFling()
                        }
                    }
                }
            }
        }
        val consumed: Boolean =
            if (state == STATE_TOUCH_DRAG) { autoScroller }
            else { super.dispatchTouchEvent(ev) }
        val child = getChildAt(0)
        // While the card is shifted, children receive ACTION_CANCEL, so a pull does not also act
        // as a tap or scroll inside the card.
        if (child.top != 0) {
            ev?.action = MotionEvent.ACTION_CANCEL
            super.dispatchTouchEvent(ev)
            updateStateView()
        }
        return consumed
    }

    /**
     * Lays out only the first child, shifted down by -padding with its height kept; for example,
     * padding -80 places it from 80 to measuredHeight + 80.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val v = getChildAt(0)
        val l = 0
        val t = -padding
        val r = measuredWidth
        val b = measuredHeight - padding
        v?.layout(l, t, r, b)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        // Pulling only starts when the card body is scrolled to its very top, so the content
        // scrolls first. False is returned, so the gesture is never claimed here.
        val cardBody = findViewById<ScrollView>(R.id.scCardBodyScroll)
        if (cardBody.childCount == 0) return false
        if (cardBody.scrollY == 0 && cardBody.getChildAt(0)?.top == 0) {
            // distanceY is negative when the finger moves down, and it is halved, e.g. 40 px down
            // lowers padding by 20. padding never goes above 0. The fraction cut off is kept for
            // the next event, so a slow pull still moves.
            val delta = distanceY / 2 + pullRemainder
            pullRemainder = delta - delta.toInt()
            padding += delta.toInt()
            if (padding > 0) { padding = 0 }
            // A pull past MAXHEIGHT will close on release: with MAXHEIGHT 200, padding -210 gives
            // the down state and -150 the up state.
            state = if (Math.abs(padding) > MAXHEIGHT) { STATE_DOWN_TENTATIVE } else { STATE_UP_TENTATIVE }
            updateStateView()
        }
        return false
    }

    /**
     * Passing true only marks updateHandle as already fired; false re-arms it and redraws in the
     * up state.
     */
    fun setStateOpen(execute: Boolean) {
        executeBack = execute
        if (!execute) {
            state = STATE_UP_TENTATIVE
            updateStateView()
        }
    }

    override fun onShowPress(e: MotionEvent?) {}
    override fun onSingleTapUp(e: MotionEvent?): Boolean = false
    override fun onDown(e: MotionEvent?): Boolean = false
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean = false
    override fun onLongPress(e: MotionEvent?) {}

    fun startFling() {
        // The scroll runs from 0 to padding, so Flinger's steps add up to -padding; for example,
        // padding -120 returns to 0 over 300 ms. A zero distance becomes a one-pixel scroll so
        // Flinger still runs.
        var fling = -padding
        if (fling == 0) fling--
        flinger.start(0, 0, -fling, 0)
        flinger.layout.autoScroller = true
    }

    fun applyDrag(dx: Float, canDrag: Boolean) {
        if (state == STATE_CLOSE) {
            if (autoScroller) padding += dx.toInt()
        } else {
            when {
                // A closing fling that sits exactly at MAXHEIGHT switches to the drag state and
                // fires updateHandle if it has not fired yet.
                canDrag.not() && state == STATE_CLOSING -> {
                    state = STATE_TOUCH_DRAG
                    if (updateHandle != null && !executeBack) {
                        updateHandle?.invoke()
                        setScBackTextAlpha(0)
                        executeBack = true
                    }
                }
            }
            if (state == STATE_CLOSING || state == STATE_OPEN) padding += dx.toInt()
        }
    }

    inner class Flinger : Runnable {
        val owner = this@PullToBackLayoutNeo
        val scroller = OverScroller(context)
        var lastX = 0
        val layout = this@PullToBackLayoutNeo

        override fun run() {
            val canDrag = Math.abs(padding) != MAXHEIGHT
            val more = scroller.computeScrollOffset()
            val x = scroller.currX
            // x moves toward the negative target, so each step's px is positive and applyDrag
            // raises padding toward 0.
            val px = lastX - x
            applyDrag(px.toFloat(), canDrag)
            updateStateView()
            if (more) {
                lastX = x
                layout.post(this)
            } else {
                layout.autoScroller = canDrag
                layout.removeCallbacks(this)
            }
        }

        fun start(startX: Int, startY: Int, dx: Int, dy: Int) {
            // Dropping pending callbacks and resetting lastX keep a restarted fling from running
            // two loops or reusing an old offset.
            layout.removeCallbacks(this)
            lastX = 0
            scroller.startScroll(startX, startY, dx, dy, 300)
            layout.post(this)
        }
    }
}
