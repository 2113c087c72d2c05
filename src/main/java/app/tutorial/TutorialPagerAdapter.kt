/*
 * Supplies the tutorial pages to a ViewPager by inflating one shared layout per position and
 * filling its header progress, icon, texts, image and button label for that position. Each page's
 * button is tinted from ThemeColors and forwards clicks, with the page index, to pageListener,
 * which TutorialView sets to a TutorialPageListener. Pages are added to the container when created
 * and removed when destroyed, and the page view itself serves as the key object.
 */
package app.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.study.nav.view.ViewUtils
import app.theme.ThemeColors
import obrirex.castalia.com.obrirex.customparts.ScHeader
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * チュートリアルのPagerAdapter
 */
class TutorialPagerAdapter constructor(private val context: Context): PagerAdapter() {

    interface PageClickListener {
        fun handleTutorialClick(v: View, position: Int)
    }

    /**
     * It is read at click time, so a listener set after the pages exist still receives clicks;
     * while it is null, clicks are ignored.
     */
    var pageListener: PageClickListener? = null
    override fun isViewFromObject(view: View, any: Any): Boolean {
        // instantiateItem returns the page view as its key, so identity between view and key marks
        // the page.
        return view == any
    }

    /**
     * コンテンツの生成
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // With a null root, the layout's own root layout parameters are not applied; the view is
        // attached to container further down.
        val view: View = inflater.inflate(R.layout.cp__g3tutorial_item, null)

        val holder = TutorialItemViewHolder(view)
        when(position){
            0 -> {
                // Progress reads as the current page over the total, here 1 of 3.
                holder.getHeader().setProgressFraction(1, getPageCount())
                holder.getTitleImage()?.setImageResource(R.drawable.tutorial_home_icon_selected)
                holder.getTitleText()?.text = context.getString(R.string._000tutorial_title1)
                holder.getDescText()?.text = context.getString(R.string._000tutorial_desc1)
                holder.getImage()?.setImageResource(R.drawable.android_g3tutorial_img1)
                holder.getNextButton()?.text = context.getString(R.string.toNext)
            }
            1 -> {
                holder.getHeader().setProgressFraction(2, getPageCount())
                holder.getTitleImage()?.setImageResource(R.drawable.tutorial_icon_study)
                holder.getTitleText()?.text = context.getString(R.string.startStudy)
                holder.getDescText()?.text = context.getString(R.string._000tutorial_desc2)
                holder.getImage()?.setImageResource(R.drawable.android_g3tutorial_img2)
                holder.getNextButton()?.text = context.getString(R.string.toNext)
            }
            2 -> {
                holder.getHeader().setProgressFraction(3, getPageCount())
                // The last page hides the title icon instead of setting one.
                holder.getTitleImage()?.visibility = View.GONE
                holder.getTitleText()?.text = context.getString(R.string._000tutorial_title3)
                holder.getDescText()?.text = context.getString(R.string._000tutorial_desc3)
                holder.getImage()?.setImageResource(R.drawable.android_g3tutorial_img3)
                holder.getNextButton()?.text = context.getString(R.string.scSectionExit)

                // Only the last page makes this frame visible.
                val fukiParent = holder.item.findViewById<FrameLayout>(R.id.g3tutorial_fukidasi_parent)
                fukiParent.visibility = View.VISIBLE
            }
        }

        val color = ThemeColors(
                context
        )
        // フッターのボタンの背景
        val backgroundDrawable = color.tintDrawable(R.drawable.sc_footer_background_base)
        ViewUtils.setViewBackground(holder.getNextButton(), backgroundDrawable)

        // position is captured for each page, so the listener learns which page's button was
        // pressed.
        holder.getNextButton().setOnClickListener { pageListener?.apply {
            handleTutorialClick(it, position)
        } }

        // 作ったコンテンツを[container]に登録
        container.addView(view)
        return view
    }

    /**
     * ページの破棄
     */
    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // Removes the same view that instantiateItem returned and added.
        container.removeView(any as View)
    }

    override fun getCount(): Int {
        return getPageCount()
    }

    /**
     * The count is fixed at 3 and has to match the cases in instantiateItem and
     * TutorialPageListener.
     */
    companion object TutorialPagerCompanion {
        // ページ数
        fun getPageCount(): Int {
            return 3
        }
    }

    /**
     * Viewのホルダー
     */
    class TutorialItemViewHolder(val item: View) {
        /**
         * Each getter looks the view up again on every call, and a missing ID throws because the
         * return types are non-null.
         */
        fun getHeader(): ScHeader = item.findViewById(R.id.g3tutorial_header)
        fun getNextButton(): TextView = item.findViewById(R.id.g3tutorial_next_button)
        fun getTitleImage(): ImageView = item.findViewById(R.id.titleImage)
        fun getTitleText(): TextView = item.findViewById(R.id.titleText)
        fun getDescText(): TextView = item.findViewById(R.id.g3tutorial_desc)
        fun getImage(): ImageView = item.findViewById(R.id.g3tutorial_image)
    }
}
