/*
 * On click, cancels the dialog that the given ChapterInfoDialog wraps, so that dialog's cancel
 * listener, if any, runs.
 */
package app.home;

import android.view.View;

/**
 * ダイアログを閉じるボタンのイベントリスナ
 */
public class DialogCancelListener implements View.OnClickListener {
    public final ChapterInfoDialog dialog;

    /**
     * @param dialog 閉じる対象のダイアログ
     */
    public DialogCancelListener(ChapterInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.getDialog().cancel();
    }
}
