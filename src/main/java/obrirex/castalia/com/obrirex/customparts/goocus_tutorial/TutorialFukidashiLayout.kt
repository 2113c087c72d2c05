/*
 * Reports its own measured height as an image height and derives the matching image width from a
 * fixed 419 by 663 width-to-height ratio, which TutorialFukidashiKai children read when they lay
 * themselves out after measurement.
 */
package obrirex.castalia.com.obrirex.customparts.goocus_tutorial

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

class TutorialFukidashiLayout : FrameLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun measureChild(child: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Set after super.onMeasure so the setter sees the final height; e.g. 1326 gives a width
        // of about 838 after truncation.
        imageHeight = measuredHeight
    }

    /**
     * Inflaterインスタンスの取得
     */
    private val inflater: LayoutInflater
        get() {
            return LayoutInflater.from(context)
        }

    /**
     * 画像の幅
     */
    var imageWidth = 1

    /**
     * 画像の高さ
     */
    var imageHeight = 1
        set(value) {
            // Until the first measure pass both values stay 1.
            field = value
            imageWidth = (getAspectRatio() * value).toInt()
        }

    companion object {
        private const val BASE_WIDTH = 419f
        private const val BASE_HEIGHT = 663f

        /**
         * 画像のアスペクト比(幅/高さ)
         */
        fun getAspectRatio(): Float = getBaseWidth() / getBaseHeight()

        fun getBaseWidth(): Float = BASE_WIDTH

        fun getBaseHeight(): Float = BASE_HEIGHT
    }
}
