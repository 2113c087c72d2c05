/*
 * Wraps showing the logout progress dialog, through the activity's fragment manager under the tag
 * "LogoutDialog", as a Runnable that can be handed to a handler or executor.
 */
package app.common;

import android.app.Activity;

import app.ui.ProgressDialog;

/**
 * ログアウト処理中のダイアログを表示する。
 */
public final class LogoutRunnable implements Runnable {
	public final ProgressDialog dialog;
	public final Activity activity;

	public LogoutRunnable(ProgressDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void run() {
		dialog.show(activity.getFragmentManager(), "LogoutDialog");
	}
}
