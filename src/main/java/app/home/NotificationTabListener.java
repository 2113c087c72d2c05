/*
 * Handles a tap on the notifications tab by logging the move from the current pager page, then
 * asking the activity to open the notification tab.
 */
package app.home;

import android.view.View;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;

import obrirex.castalia.com.obrirex.G3HomeActivity;

public class NotificationTabListener implements View.OnClickListener {

    public final G3HomeActivity homeActivity;

    public NotificationTabListener(G3HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onClick(View v) {

        // Page 0 is logged as home and page 1 as my page; a tap already on page 2 logs nothing but
        // still opens the tab.
        switch(homeActivity.pager.getCurrentItem()){
            case 0:
                EventLogger.INSTANCE.logEvent(homeActivity.getApplicationContext(), ScreenName.HOME.code, UserAction.CLICK_NOTIFICATION_TAB.code, ScreenName.NOTIFICATION_LIST.code);
                break;
            case 1:
                EventLogger.INSTANCE.logEvent(homeActivity.getApplicationContext(), ScreenName.MY_PAGE.code, UserAction.CLICK_NOTIFICATION_TAB.code, ScreenName.NOTIFICATION_LIST.code);
                break;
        }

        homeActivity.openNotificationTab();
    }
}
