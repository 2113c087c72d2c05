/*
 * Toggles the home fragment's new-post card between shown and hidden, and logs an add-new-post
 * event on every tap.
 */
package app.home;

import android.view.View;

import app.study.nav.event.ScreenEvents;

import obrirex.castalia.com.obrirex.G3HomeActivity;

/**
 * 新規投稿カードの表示を切り替えるリスナ
 */
public class NotificationToggleListener implements View.OnClickListener {

    public final G3HomeActivity homeActivity;

    public NotificationToggleListener(G3HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onClick(View v) {
        final int visibility = homeActivity.homeFragment.newPostCard.getVisibility();
        ScreenEvents.logAddNewPost(homeActivity.getApplicationContext());
        // 0 and 8 are View.VISIBLE and View.GONE, so any state other than visible, including
        // INVISIBLE, counts as hidden and becomes visible.
        if (visibility == 0) {
            homeActivity.homeFragment.newPostCard.setVisibility(8);
        } else {
            homeActivity.homeFragment.newPostCard.setVisibility(0);
        }

    }
}
