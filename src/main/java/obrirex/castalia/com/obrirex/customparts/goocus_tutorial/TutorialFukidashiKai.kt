/*
 * Shows a tutorial speech bubble made of an inflated image and text, choosing the up or down
 * bubble drawable from its first styled attribute and taking its text from the second. It measures
 * itself at a third of its parent's width and, during layout, centres itself on a fractional point
 * chosen by its view id, with horizontal fractions scaled by the image width that a
 * TutorialFukidashiLayout parent reports and vertical fractions by the parent's measured height.
 */
package obrirex.castalia.com.obrirex.customparts.goocus_tutorial

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import mn.bagshiintuslah800.bagshiin_tuslah.R

class TutorialFukidashiKai : RelativeLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflater.inflate(R.layout.cp__g3tutorial_fukidasi_kai, this)
        var ta: TypedArray? = null
        try {
            ta = context!!.obtainStyledAttributes(attrs, R.styleable.TutorialFukidasiKai)
            // Attribute value 0 selects the up drawable; any other value selects the down
            // drawable.
            fukidashiImage.setImageResource(
                    if (ta.getInt(0, DEFAULT_DIRECTION) === DEFAULT_DIRECTION) R.drawable.g3tutorial_bubble_up // up
                    else R.drawable.g3tutorial_bubble_down)  // down
            direction = ta.getInt(0, DEFAULT_DIRECTION)
            fukidashiText.text = ta.getString(1)
        } finally {
            ta?.recycle()
        }
    }

    val fukidashiImage: ImageView
        get() = findViewById(R.id.g3tutorial_fukidasi_image)
    /**
     * This initializer runs before the constructor body, so the value read from attributes there
     * is kept.
     */
    var direction = DEFAULT_DIRECTION
    private val fukidashiText: TextView
        get() = findViewById(R.id.g3tutorial_fukidasi_text)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Keeps the parent's width mode but replaces the size, e.g. a 900 px wide parent yields a
        // 300 px bubble.
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // 幅は親の幅の1/3に固定する
        val itemCardWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, widthMode)
        super.onMeasure(itemCardWidthSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Centres the image horizontally in the parent. Example for fukidasi1: parent 1080, image
        // 600 gives sideMargin 240 and left = 192 + 240 - 150 = 282 for a 300 px wide bubble.
        val sideMargin = (parentWidth - parentImageWidth) / 2
        val left = (ITEM_L * parentImageWidth).toInt() + sideMargin - measuredWidth / 2
        val top = (ITEM_T * parentViewGroup.measuredHeight).toInt() - measuredHeight / 2
        if (changed) {
            layout(left, top, left + measuredWidth, top + measuredHeight)
        }
        super.onLayout(changed, sideMargin, t, sideMargin + measuredWidth, b)
    }

    /**
     * 親ViewGroupの幅を取得する
     */
    private val parentWidth: Int
        get() = parentViewGroup.measuredWidth

    /**
     * 親ViewGroup(TutorialFukidashiLayout)の持つ画像の幅を取得する
     */
    private val parentImageWidth: Int
        get() = (parentViewGroup as? TutorialFukidashiLayout)?.imageWidth ?: 0

    /**
     * 親View
     */
    private val parentViewGroup: ViewGroup
        get() = parent as ViewGroup

    /**
     * このviewの幅を取得する
     */
    private val itemWidth: Int
        get() = parentWidth / 3
    /**
     * For ids other than the three bubbles both fractions are 0, so the bubble's centre lands on
     * the image's left edge and the parent's top.
     */
    private val ITEM_T: Float
        get() = when(id) {
            R.id.fukidasi1 -> ITEM1_TOP
            R.id.fukidasi2 -> ITEM2_TOP
            R.id.fukidasi3 -> ITEM3_TOP
            else -> 0.0f
        }
    private val ITEM_L: Float
        get() = when(id){
            R.id.fukidasi1 -> ITEM1_LEFT
            R.id.fukidasi2 -> ITEM2_LEFT
            R.id.fukidasi3 -> ITEM3_LEFT
            else -> 0.0f
        }
    private val inflater: LayoutInflater
        get() {
            return LayoutInflater.from(context)
        }

    companion object {
        private const val ITEM1_LEFT = 0.320f
        private const val ITEM1_TOP = 0.190f
        private const val ITEM2_LEFT = 0.890f
        private const val ITEM2_TOP = 0.190f
        private const val ITEM3_LEFT = 0.250f
        private const val ITEM3_TOP = 0.030f
        private const val DEFAULT_DIRECTION = 0  // UP
    }
}
