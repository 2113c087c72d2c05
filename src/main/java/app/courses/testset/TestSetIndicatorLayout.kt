/*
 * A horizontal, centred row of QuestionIndicatorView children. Its side padding is recalculated on
 * each measure so that the first indicator can sit at the screen's horizontal centre.
 * getIndicatorAt casts the child at the given index, so every child must be a
 * QuestionIndicatorView.
 */
package app.courses.testset

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

class TestSetIndicatorLayout(context: Context) : LinearLayout(context, null, 0) {
    init {
        this.orientation = LinearLayout.HORIZONTAL
        this.gravity = Gravity.CENTER
    }

    public fun getIndicatorAt(index:Int) : QuestionIndicatorView
    {
        return  getChildAt(index) as QuestionIndicatorView
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = this.getChildAt(0)
        var padding = 0
        if (child is View) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            // This uses the first child's width from the previous measure pass, which is 0 the
            // first time. For example, a screen 1080 px wide and a child 120 px wide give padding
            // 540 - 60 = 480 on each side.
            padding = size.x / 2 - child.measuredWidth / 2
        }
        this.setPadding(padding, 0, padding, 0)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
