/*
 * On a tap on the my page tab, logs the move from the current pager page and then opens my page
 * through the activity.
 */
package app.home;

import android.view.View;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;

import obrirex.castalia.com.obrirex.G3HomeActivity;

/**
 * マイページタブクリック時の処理
 */
public class MyPageTabListener implements View.OnClickListener {

    public final G3HomeActivity homeActivity;

    public MyPageTabListener(G3HomeActivity activity) {
        this.homeActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Page 0 is logged as coming from home and page 2 from notifications; when already on page
        // 1 nothing is logged, but my page is still opened.
        switch(homeActivity.pager.getCurrentItem()){
            case 0:
                EventLogger.INSTANCE.logEvent(homeActivity.getApplicationContext(), ScreenName.HOME.code, UserAction.CLICK_MYPAGE_TAB.code, ScreenName.MY_PAGE.code);
                break;
            case 2:
                EventLogger.INSTANCE.logEvent(homeActivity.getApplicationContext(), ScreenName.NOTIFICATION_LIST.code, UserAction.CLICK_MYPAGE_TAB.code, ScreenName.MY_PAGE.code);
                break;
        }
        G3HomeActivity.openMyPage(homeActivity);
    }
}
