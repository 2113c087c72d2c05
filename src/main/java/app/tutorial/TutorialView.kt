/*
 * Inflates the tutorial layout into itself and, when given a context, installs a
 * TutorialPagerAdapter whose page buttons report to a TutorialPageListener bound to this view. It
 * also switches on swipeHold for the pager, and goToPage moves the pager with a smooth scroll.
 */
package app.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.VerticalViewPager
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * チュートリアル（説明フレーム）のView
 */
class TutorialView constructor(context: Context?): RelativeLayout(context, null, 0) {

    interface OnExitClickListener
    /**
     * TutorialDialogFragment sets this to its ExitClickListener, and TutorialPageListener casts it
     * back to reach the dialog and fragment.
     */
    var onClickExitButton: OnExitClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cp__g3_tutorial, this, true)

        if (context != null) {
            // ViewPagerセットアップ
            val mViewPager = TutorialPagerAdapter(context)

            // ページのボタン押下リスナー
            mViewPager.pageListener = TutorialPageListener(this)

            // チュートリアルページ作成
            findViewById<VerticalViewPager>(ResourceIds.tutorialViewPager).adapter = mViewPager
        }
        findViewById<VerticalViewPager>(ResourceIds.tutorialViewPager).swipeHold = true
    }

    /**
     * ページ移動
     */
    fun goToPage(position : Int){
        val view = findViewById<VerticalViewPager>(ResourceIds.tutorialViewPager)
        view.setCurrentItem(position, true)
    }
}
