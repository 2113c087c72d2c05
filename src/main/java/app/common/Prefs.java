/*
 * Gives static access to the app's default SharedPreferences. init must run before any getter, or
 * prefs and editor are still null. Its single editor is shared by every writer that goes through
 * it, such as SoundPlayer. Both getters default to true when the key is absent.
 */
package app.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import obrirex.castalia.com.obrirex.G3Application;

/**
 * 端末のプリファレンスを容易に取得する。
 */
public class Prefs {
	public static G3Application app;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	public static void init(G3Application app) {
		Prefs.app = app;
		Prefs.prefs = PreferenceManager.getDefaultSharedPreferences(Prefs.app);
		Prefs.editor = prefs.edit();
	}

	public static boolean isSoundOn() {
		return prefs.getBoolean("sound_on", true);
	}

	public static boolean isPostTimelineAllowed() {
		return prefs.getBoolean(PrefKey.is_allow_post_timeline.name(), true);
	}
}
