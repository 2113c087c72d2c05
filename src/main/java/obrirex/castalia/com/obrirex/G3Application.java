/*
 * Holds process-wide state that outlives single activities: a saved Bundle, an integer app state
 * and a pending URL with its own set flag. onCreate resets the app state to -1, then preloads
 * sounds, initializes Prefs and Firebase Analytics, and registers the activity tracker for every
 * activity. It also chains a crash handler ahead of the previous default one.
 */
package obrirex.castalia.com.obrirex;

import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.home.ActivityTracker;
import app.common.Prefs;
import app.common.SoundPlayer;
import app.study.nav.event.TrackingGate;

public class G3Application extends MultiDexApplication {

    public Bundle savedState;
    /**
     * G3HomeActivity.onResume logs the user out when this value is 1.
     */
    public int appState ;

    public String pendingUrl;
    public boolean pendingUrlSet = false;

    public void setAppState(int state){
        this.appState = state;
    }

    public String getPendingUrl(){

        return pendingUrl;
    }

    public int getAppState(){
        return appState;
    }

    public boolean isPendingUrlSet() {
        return pendingUrlSet;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        appState = -1;

        // 効果音のプリロード
        SoundPlayer.getInstance().load(this);
        // Prefs初期化
        Prefs.init(this);
        // FireBase Analytics初期化
        FirebaseAnalytics.getInstance(this);
        // アクティビティトラッカーの設定
        registerActivityLifecycleCallbacks(ActivityTracker.INSTANCE);
        // エラー発生時のハンドラを設定
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Whatever the handler does, the crash still reaches the handler that was installed before
        // it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            // Volatile flag so only the first crash runs the tracking check; a crash raised inside
            // it skips the check.
            public volatile boolean isHandling;

            {
                this.isHandling = false;
            }

            @Override
            public void uncaughtException(Thread me, Throwable e) {
                try {
                    if (!this.isHandling) {
                        this.isHandling = true;
                        TrackingGate.isTrackingEnabled();
                    }
                } finally {
                    // Runs in finally so a throw from the tracking check cannot swallow the
                    // original crash.
                    defaultHandler.uncaughtException(me, e);
                }
            }
        });
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }
    /**
     * Empties the bundle before dropping it; does nothing if none is stored.
     */
    public void clearSavedState(){
        if(savedState != null){
            savedState.clear();
            savedState = null;
        }
    }

    public void setPendingUrlSet(boolean pendingUrlSet) {
        this.pendingUrlSet = pendingUrlSet;
    }
    public void setPendingUrl(String s) {
        // The flag becomes true even when s is null.
        this.pendingUrl = s;
        this.pendingUrlSet = true;
    }
}
