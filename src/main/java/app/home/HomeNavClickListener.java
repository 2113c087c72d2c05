/*
 * Handles a tap on the home tab. It logs the screen the user came from and moves the pager to page
 * 0. If posting is allowed, it also restores the plus label and the home fragment's floating
 * button.
 */
package app.home;

import android.view.View;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;

import obrirex.castalia.com.obrirex.G3HomeActivity;

/**
 * ホームタブクリック時の処理
 */
public class HomeNavClickListener implements View.OnClickListener {

    public final G3HomeActivity homeActivity;

    public HomeNavClickListener(G3HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public void onClick(View v) {

        // The source page is read before setCurrentItem changes it: page 1 is logged as my page
        // and page 2 as notifications, while a tap already on page 0 logs nothing.
        switch(homeActivity.pager.getCurrentItem()){
            case 1:
                EventLogger.INSTANCE.logEvent(homeActivity.getApplicationContext(), ScreenName.MY_PAGE.code, UserAction.CLICK_HOME_TAB.code, ScreenName.HOME.code);
                break;
            case 2:
                EventLogger.INSTANCE.logEvent(homeActivity.getApplicationContext(), ScreenName.NOTIFICATION_LIST.code, UserAction.CLICK_HOME_TAB.code, ScreenName.HOME.code);
                break;
        }

        homeActivity.pager.setCurrentItem(0, true);

        if (homeActivity.postAllowed) {

            homeActivity.tabBar.showPlusText();

            // The home fragment may not exist yet; when it is null only the button reset is
            // skipped.
            if (homeActivity.homeFragment != null) {
                homeActivity.homeFragment.resetFab();
            }
        }
    }
}
