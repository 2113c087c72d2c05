/*
 * Logs an analytics event whenever the course screen's pager settles on a page; the scroll
 * callbacks do nothing.
 */
package app.home;

import androidx.viewpager.widget.ViewPager;

import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;

import obrirex.castalia.com.obrirex._015_InCourse;

/**
 * コースページにおけるページ変更イベントのリスナ
 */
public class ChapterPageChangeListener implements ViewPager.OnPageChangeListener {

    public final _015_InCourse courseActivity;

    public ChapterPageChangeListener(_015_InCourse courseActivity) {
        this.courseActivity = courseActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Page 0 logs a move from ranking to the chapter list, passing -1 before the course id;
        // page 1 logs a move from the chapter list to ranking with only the course id; any other
        // page logs nothing.
        switch(position){
            case 0:
                EventLogger.INSTANCE.logEvent(courseActivity.getApplicationContext(), ScreenName.RANKING.code, UserAction.CLICK_CHAPTER_TAB.code, ScreenName.CHAPTER_LIST.code, -1, courseActivity.courseId);
                break;
            case 1:
                EventLogger.INSTANCE.logEvent(courseActivity.getApplicationContext(), ScreenName.CHAPTER_LIST.code, UserAction.CLICK_RANKING.code, ScreenName.RANKING.code, courseActivity.courseId);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
