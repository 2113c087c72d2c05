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

        // Logs the move from page 0 as home and from page 1 as my page. Page 2 logs nothing, but
        // the tab is opened from any page.
        switch(homeActivity.pager.getCurrentItem()){
            case 0:
                EventLogger.logEvent$default(EventLogger.INSTANCE, homeActivity.getApplicationContext(), ScreenName.HOME.getCode(), UserAction.CLICK_NOTIFICATION_TAB.getCode(), ScreenName.NOTIFICATION_LIST.getCode(), 0, 0, 48);
                break;
            case 1:
                EventLogger.logEvent$default(EventLogger.INSTANCE, homeActivity.getApplicationContext(), ScreenName.MY_PAGE.getCode(), UserAction.CLICK_NOTIFICATION_TAB.getCode(), ScreenName.NOTIFICATION_LIST.getCode(), 0, 0, 48);
                break;
        }

        homeActivity.openNotificationTab();
    }
}
