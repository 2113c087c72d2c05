/*
 * Logs the user out. doInBackground deletes the Firebase instance ID off the main thread.
 * onPostExecute, back on the main thread, wipes the default preferences, signals the handler,
 * opens the login screen and finishes the current activity. The cleanup runs whether the ID
 * deletion succeeded or failed.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex._000_Login;

import java.io.IOException;

public final class LogoutTask extends AsyncTask<String, Void, Boolean> {

	public final DismissHandler handler;
	public final Activity activity;

	public LogoutTask(Activity activity, DismissHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public Boolean doInBackground(String[] params) {
		Boolean result;
		try {
			// deleteInstanceId is a blocking call, which is why it sits in doInBackground; an
			// IOException turns into a false result.
			FirebaseInstanceId.getInstance().deleteInstanceId();
			result = true;

		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public void onPostExecute(Boolean result) {
		G3Application app = (G3Application) activity.getApplication();

		// ログイン情報をクリアする
		Context ctx = app;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor ed;
		ed = prefs.edit();
		ed.remove("api_token");

		ed.remove("player_id");

		// 言語設定も消す
		ed.remove("lang");

		ed.commit();

		// プリファレンスをすべて破棄する
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor ed2 = p.edit();
		ed2.clear();
		ed2.commit();

		handler.sendMessage(Message.obtain());

		activity.startActivity(new Intent(activity.getApplicationContext(), _000_Login.class));

		// Back to the start state, so home no longer logs out on resume.
		app.setAppState(-1);
		activity.finish();
	}
}
