/*
 * Handles the button on each tutorial page: the first two pages advance the pager, and the third
 * dismisses the dialog, stores a finished flag and tells the home activity's tutorial controller.
 * Positions outside 0 to 2 do nothing.
 */
package app.tutorial

import android.view.View
import obrirex.castalia.com.obrirex.G3HomeActivity

/**
 * チュートリアルページのボタン押下リスナー
 * TutorialViewでTutorialPagerAdapterにこのリスナーをセットしています。
 */
class TutorialPageListener(view : TutorialView): TutorialPagerAdapter.PageClickListener {

    /**
     * ページ移動と終了ボタンの参照に使うTutorialView
     */
    private var owner: TutorialView = view;

    /**
     * TutorialPagerAdapterのボタン押下時に呼ばれる
     */
    override fun handleTutorialClick(v: View, position: Int) {
        when(position) {

            0 -> // 1--->2 へ進む
                owner.goToPage(1)

            1 -> // 2--->3 へ進む
                owner.goToPage(2)

            2 -> // 3ページ目はダイアログを閉じ、[isFinishTutorial]Preferenceを更新
            (owner.onClickExitButton as TutorialDialogFragment.ExitClickListener?)?.apply {

                dialog.dismiss()

                if (fragment.callback != null) {
                    (fragment.callback as G3HomeActivity.TutorialCallback).run {

                        //チュートリアルがすでに終わったことをPreferenceに保存
                        prefs.edit().apply { putBoolean("isFinishTutorial", true) }.apply()

                        this.activity.tutorialController.onTutorialDone()
                    }
                }
            }
        }
    }
}
