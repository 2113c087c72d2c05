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

        // position is the newly selected page. Page 0 is logged as the chapter list reached from
        // ranking; page 1 as ranking reached from the chapter list.
        switch(position){
            case 0:
                // courseId sits in a different argument position in each call, paired with a
                // different trailing value; keep the two together when editing.
                EventLogger.logEvent$default(EventLogger.INSTANCE, courseActivity.getApplicationContext(), ScreenName.RANKING.getCode(), UserAction.CLICK_CHAPTER_TAB.getCode(), ScreenName.CHAPTER_LIST.getCode(), 0, courseActivity.courseId, 16);
                break;
            case 1:
                EventLogger.logEvent$default(EventLogger.INSTANCE, courseActivity.getApplicationContext(), ScreenName.CHAPTER_LIST.getCode(), UserAction.CLICK_RANKING.getCode(), ScreenName.RANKING.getCode(), courseActivity.courseId, 0, 32);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
