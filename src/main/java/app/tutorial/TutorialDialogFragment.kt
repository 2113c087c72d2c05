/*
 * Builds a fullscreen, untitled dialog whose content is a TutorialView filling the window over a
 * clear background. It hands an ExitClickListener holding this fragment and the dialog to the
 * view, so that TutorialPageListener can later dismiss the dialog and reach callback.
 */
package app.tutorial

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * チュートリアルダイアログのFragment
 */
class TutorialDialogFragment: DialogFragment() {

    /**
     * 動作設定
     */
    @JvmField var callback: DialogCallback? = null
    interface DialogCallback

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Activityを取得し、Dialog生成
        val act = activity
        // The dialog uses the activity as its context, so the fragment must be attached at this
        // point.
        val dialog = Dialog(act)
        // requestFeature has to come before setContentView, because Android rejects it once
        // content has been added.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Dialogに表示するViewを生成
        val root = TutorialView(act.applicationContext)

        // Viewに終了ボタンのイベントリスナーを登録
        root.onClickExitButton = ExitClickListener().also {
            it.fragment = this@TutorialDialogFragment
            it.dialog = dialog
        }

        // ViewをDialogに登録
        dialog.setContentView(root)
        // Sizing the window after setContentView makes the dialog fill the screen instead of
        // wrapping the view.
        dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window.setBackgroundDrawableResource(R.color.clear)

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 終了ボタンのイベントリスナー
     */
    inner class ExitClickListener: TutorialView.OnExitClickListener {

        lateinit var fragment: TutorialDialogFragment
        lateinit var dialog: Dialog
    }

}
