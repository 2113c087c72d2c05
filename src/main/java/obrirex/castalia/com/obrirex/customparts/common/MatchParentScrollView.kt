/*
 * Stretches the LinearLayout nested two levels inside this ScrollView (its first child's first
 * child) to the ScrollView's measured height less two loginCardMargin dimensions, and logs a
 * screen-based maxHeight that onMeasure compares against.
 */
package obrirex.castalia.com.obrirex.customparts.common

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import app.study.nav.log.LogUtils

/**
 * 親要素のサイズに合わせて子要素のサイズを拡張するScrollView
 */
class MatchParentScrollView : android.widget.ScrollView {
    /**
     * 画面の高さから余白を引いた最大の高さ
     */
    var maxHeight = 0

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs   属性
     * @param defStyle スタイル
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // maxHeight is computed only for an Activity context; otherwise it stays 0. Example: a
        // 1920 px display height with a 32 px margin gives 1920 - 96 = 1824.
        if (context is Activity) {
            val wm = context.windowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            maxHeight = size.y - resources.getDimensionPixelSize(mn.bagshiintuslah800.bagshiin_tuslah.R.dimen.loginCardMargin) * 3
            LogUtils.log("MatchParentScrollView", "maxHeight=$maxHeight")
        }
    }

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs   属性
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    constructor(context: Context) : this(context, null)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val scrollChild = getChildAt(0) as ViewGroup
        val view = scrollChild.getChildAt(0) as ViewGroup
        if (view is LinearLayout) {
            // Runs after super.onMeasure so measuredHeight is current; e.g. 1800 px measured with
            // a 32 px margin gives 1736, which differs from maxHeight and is written to the
            // LinearLayout's params.
            val height = measuredHeight - (resources.getDimensionPixelSize(mn.bagshiintuslah800.bagshiin_tuslah.R.dimen.loginCardMargin)) * 2
            if (maxHeight != height) {
                view.layoutParams.height = height
            }
        }
    }
}
