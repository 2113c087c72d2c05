/*
 * Arranges its children as left-to-right rows that wrap, by adding RelativeLayout rules to each
 * child's layout params. Every measure pass runs RelativeLayout's own measuring first and then
 * rewrites the rules, so the rules are read on the next pass. The first child's outer width is
 * recorded once. The minimum height is set from the number of rows.
 */
package obrirex.castalia.com.obrirex.customparts.studycard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.parser.childViews
import mn.bagshiintuslah800.bagshiin_tuslah.R

internal class ReorderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Set to true once the first child's outer width has been stored in defaultHolderWidth, so
     * later passes keep the first value.
     */
    var setDefault = false
    var defaultHolderWidth = 0

    // Places the children left to right and wraps to a new line when the remaining width is not enough
    fun arrangeChildren() {
        // Width available for children. For example, a 1000 px layout with 20 px padding on each
        // side gives 960, and a first child 200 px wide with 10 px margins on each side leaves 740
        // in restWidth.
        val layoutWidth = measuredWidth - paddingLeft - paddingRight
        val placeholder = getChildAt(0)
        val phHolderMargin = placeholder.layoutParams as RelativeLayout.LayoutParams
        val phHolderRight = placeholder.measuredWidth + phHolderMargin.leftMargin + phHolderMargin.rightMargin
        var restWidth = layoutWidth - phHolderRight

        if (!setDefault) {
            val defaultHeight = placeholder.layoutParams as RelativeLayout.LayoutParams
            defaultHolderWidth = placeholder.measuredWidth + defaultHeight.leftMargin + defaultHeight.rightMargin
            setDefault = true
        }

        var lines = 1
        var topViewId = 0

        // The rules look up neighbours with getChildAt(index - 1), so this relies on childViews
        // following child index order.
        childViews.forEachIndexed { index, button ->
            val params = button.layoutParams as RelativeLayout.LayoutParams
            val outerWidth = button.measuredWidth + params.leftMargin + params.rightMargin

            // The first child keeps whatever rules it already has and starts the first row.
            if (index > 0) {
                val leftViewId: Int

                // The comparison is strict, so a child exactly as wide as the space left starts a
                // new row. With 740 left, a 740 px child wraps.
                if (restWidth > outerWidth) {
                    leftViewId = getChildAt(index - 1).id
                } else {
                    // On a wrap, RIGHT_OF 0 leaves the child at the left edge, and it goes below
                    // the previous child. Its own width is then taken from the full row width by
                    // the subtraction further down.
                    leftViewId = 0
                    topViewId = getChildAt(index - 1).id
                    restWidth = layoutWidth
                    lines++
                }

                // topViewId carries over, so every later child in the same row is placed below the
                // same view.
                params.addRule(RelativeLayout.BELOW, topViewId)
                params.addRule(RelativeLayout.RIGHT_OF, leftViewId)
                restWidth -= outerWidth
            }
        }

        val heightMargin = resources.getDimensionPixelSize(R.dimen.dp32)
        // Three rows give three times dp32 in pixels.
        minimumHeight = (heightMargin * lines)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes a height 100 px larger than the one given, keeping the same measure mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + 100, MeasureSpec.getMode(heightMeasureSpec)))
        arrangeChildren()
    }

    fun findTextViewByText(text: String): TextView? {
        // Casts every child to TextView, so a child of any other type makes the cast throw.
        // Returns null when no text matches.
        return childViews.find { (it as TextView).text == text } as? TextView
    }
}
