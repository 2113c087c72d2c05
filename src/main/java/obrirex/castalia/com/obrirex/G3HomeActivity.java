/*
 * Builds the three-tab home screen: a ViewPager holding home, my-page and notification fragments,
 * plus a custom tab bar wired to them. onCreate reuses fragments found by the tags that
 * onSaveInstanceState stored, or makes new ones whose pageIndex argument matches their pager
 * position. Between onStart and onStop the activity is registered on the event bus, so
 * overflow-menu events are logged only while it is visible. Back presses and overflow clicks log
 * an event chosen by the current page. Opening from login may show a tutorial dialog, whose
 * callback finally reaches the home fragment.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import androidx.legacy.app.FragmentPagerAdapter;

import app.home.HomeFragment;
import app.home.HomeNavClickListener;
import app.home.HomeTabListener;
import app.home.MyPageFragment;
import app.home.MyPageTabListener;
import app.home.NotificationListFragment;
import app.home.NotificationTabListener;
import app.home.NotificationToggleListener;
import app.event.AppBus;
import app.event.SpareEvent;
import app.study.chapter.ChapterPresenter;
import app.common.PrefKey;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.theme.ThemeColors;
import app.tutorial.TutorialDialogFragment;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.customparts.G3CustomTabActionBar;
import obrirex.castalia.com.obrirex.customparts.HoldableViewPager;

import com.squareup.otto.Subscribe;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class G3HomeActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Read from the launching intent in onCreate; isFromLogin gates the tutorial in onStart and
     * isFromPush opens the notification tab.
     */
    public boolean isFromLogin = false;
    public boolean isFromPush;
    /**
     * Preference value defaulting to true; it configures the tab bar's plus button and whether
     * switching tabs hides its text.
     */
    public boolean postAllowed;

    public MyPageFragment myPageFragment;
    public HomeFragment homeFragment;
    public NotificationListFragment notificationFragment;

    public boolean showTutorial = false;

    /**
     * Pages are indexed 0 home, 1 my page, 2 notifications, which every switch on getCurrentItem
     * relies on.
     */
    public HoldableViewPager pager;
    public G3CustomTabActionBar tabBar;

    /**
     * Called from onResume when the application's state is 1; it runs AppUtils.logout on this
     * activity.
     */
    public void showOverlay() {
        AppUtils.logout(this);
    }

    public void showRootOverlay() {
        AppUtils.showMaintenanceSnackbar((ViewGroup) findViewById(R.id.g3HomeActivityRootLayout)).show();
    }

    @Subscribe
    public void subscribeOverflowMenuIcon(SpareEvent spareEvent) {
        switch (pager.getCurrentItem()) {
            case 0:
                EventLogger.INSTANCE.logEvent(
                        getApplicationContext(),
                        ScreenName.HOME.code,
                        UserAction.CLICK_OVERFLOW_MENU.code,
                        ScreenName.OTHER_FUNCTIONS.code
                );
                break;
            case 1:
                EventLogger.INSTANCE.logEvent(
                        getApplicationContext(),
                        ScreenName.MY_PAGE.code,
                        UserAction.GO_TO_OTHER_FUNCTIONS.code,
                        ScreenName.OTHER_FUNCTIONS.code
                );
                break;
            case 2:
                EventLogger.INSTANCE.logEvent(
                        getApplicationContext(),
                        ScreenName.NOTIFICATION_LIST.code,
                        UserAction.GO_TO_OTHER_FUNCTIONS.code,
                        ScreenName.OTHER_FUNCTIONS.code
                );
                break;
        }
    }

    /**
     * Animates to page 1, then forces loader 10000 of the my-page fragment to reload when both its
     * loader manager and that loader exist, so the tab shows fresh data.
     */
    public static void openMyPage(G3HomeActivity g3HomeActivity) {
        g3HomeActivity.pager.setCurrentItem(1, true);
        LoaderManager loaderManager = g3HomeActivity.myPageFragment.loaderManager;
        if (loaderManager != null) {
            Loader<?> loader = loaderManager.getLoader(10000);
            if (loader != null) {
                loader.forceLoad();
            }
        }
        if (g3HomeActivity.postAllowed)
            g3HomeActivity.tabBar.hidePlusText();
    }

    public final void openNotificationTab() {
        // Animated switch to page 2; used on launch from a push notification.
        pager.setCurrentItem(2, true);
        if (postAllowed)
            tabBar.hidePlusText();
    }

    public void showRootMessage(String message) {
        AppUtils.makeThemedSnackbar((ViewGroup) findViewById(
                R.id.g3HomeActivityRootLayout), message).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((G3Application) getApplication()).getAppState() == 1)
            showOverlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        // homeFragment is always set in onCreate, so this call has a target.
        homeFragment.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * バックボタンを押下時のイベント
     */
    @Override
    public void onBackPressed() {
        // While the study FAB's child buttons are open, back only collapses them and the activity
        // stays.
        if (homeFragment != null && homeFragment.startStudyFab != null
                && homeFragment.startStudyFab.isChildFabVisible()) {
            EventLogger.INSTANCE.logEvent(
                    getApplicationContext(),
                    ScreenName.LEARNING_MENU.code,
                    UserAction.BACK.code,
                    ScreenName.HOME.code
            );
            homeFragment.startStudyFab.hideStudyButtons();
        } else {

            // Otherwise the event records leaving from the current page, then the default
            // behaviour runs.
            switch (pager.getCurrentItem()) {
                case 0:
                    EventLogger.INSTANCE.logEvent(
                            getApplicationContext(),
                            ScreenName.HOME.code,
                            UserAction.BACK.code,
                            ScreenName.OUTSIDE.code
                    );
                    break;
                case 1:
                    EventLogger.INSTANCE.logEvent(
                            getApplicationContext(),
                            ScreenName.MY_PAGE.code,
                            UserAction.BACK.code,
                            ScreenName.OUTSIDE.code
                    );
                    break;
                case 2:
                    EventLogger.INSTANCE.logEvent(
                            getApplicationContext(),
                            ScreenName.NOTIFICATION_LIST.code,
                            UserAction.BACK.code,
                            ScreenName.OUTSIDE.code
                    );
                    break;
            }
            super.onBackPressed();
        }
    }

    /**
     * Serves prebuilt fragments; onCreate replaces the empty three-slot array before the adapter
     * reaches the pager, so the count is 3.
     */
    public class HomeFragmentAdapter extends FragmentPagerAdapter {

        public Fragment[] fragments;

        public HomeFragmentAdapter(FragmentManager fm) {
            super(fm);
            fragments = new Fragment[3];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments[index];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is just the index as text, for example "2" for notifications.
            return "" + position;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("G3HomeActivity", "onCreate");

        Intent intent = getIntent();
        isFromPush = intent.getBooleanExtra("is_from_push", false);
        isFromLogin = intent.getBooleanExtra("is_from_login", false);
        postAllowed =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                        PrefKey.is_allow_post_timeline.name(), true);
        setContentView(R.layout.act__g3_home_activity);
        pager = findViewById(R.id.contentArea);
        tabBar = findViewById(R.id.customTabActionBar);
        // After recreation, fragments are found by the tags onSaveInstanceState stored; any lookup
        // that finds nothing leaves the field null, and a new fragment is made below.
        if (savedInstanceState != null) {
            homeFragment = (HomeFragment) getFragmentManager().findFragmentByTag(
                    savedInstanceState.getString("_001_Home"));
            myPageFragment = (MyPageFragment) getFragmentManager().findFragmentByTag(
                    savedInstanceState.getString("_002_MyPage"));
            notificationFragment =
                    (NotificationListFragment) getFragmentManager().findFragmentByTag(
                            savedInstanceState.getString("_008_Notification"));
        }
        // Each new fragment gets pageIndex equal to its slot in the fragments array.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            Bundle homeBundle = new Bundle();
            homeBundle.putInt("pageIndex", 0);
            homeFragment.setArguments(homeBundle);
        }
        if (myPageFragment == null) {
            myPageFragment = new MyPageFragment();
            Bundle myPageBundle = new Bundle();
            myPageBundle.putInt("pageIndex", 1);
            myPageFragment.setArguments(myPageBundle);
        }
        if (notificationFragment == null) {
            notificationFragment = new NotificationListFragment();
            Bundle notificationBundle = new Bundle();
            notificationBundle.putInt("pageIndex", 2);
            notificationFragment.setArguments(notificationBundle);
        }
        // Set every time, including on a restored fragment, so the listener points at this
        // activity instance.
        homeFragment.homeListener = new HomeTabListener(this);
        Fragment[] fragments = new Fragment[] { homeFragment, myPageFragment, notificationFragment };
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(getFragmentManager());
        pager.setSwipeHold(true);
        pager.addOnPageChangeListener(this);
        // Must be assigned before setAdapter so the pager sees all three fragments.
        adapter.fragments = fragments;
        pager.setAdapter(adapter);
        tabBar.setTabCount(adapter.fragments.length);
        // The tab indicator is cast to a page-change listener so it follows swipes as well as tab
        // clicks.
        ViewPager.OnPageChangeListener tabIndicator =
                (ViewPager.OnPageChangeListener) tabBar.getTabIndicator();
        pager.addOnPageChangeListener(tabIndicator);
        tabBar.setTabClickListeners(new HomeNavClickListener(this),
                new MyPageTabListener(this),
                new NotificationTabListener(this));
        tabBar.setupOverflowMenu();
        tabBar.setPlusButton(postAllowed,
                new NotificationToggleListener(this));
        ThemeColors themeColors = new ThemeColors(getApplicationContext());
        tabBar.applyTheme(themeColors, this);

        // Runs after the pager has its adapter, so switching to page 2 works.
        if (isFromPush) {
            openNotificationTab();
        }
    }

    /**
     * Stores each fragment's tag under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // ホームタブ
        if (homeFragment != null) {
            bundle.putString("_001_Home", homeFragment.getTag());
        }
        // マイページ
        if (myPageFragment != null) {
            bundle.putString("_002_MyPage", myPageFragment.getTag());
        }
        // お知らせ
        if (notificationFragment != null) {
            bundle.putString("_008_Notification", notificationFragment.getTag());
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // イベントバスに登録
        AppBus.bus.register(this);
        // Prefs
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isFinishTutorial = prefs.getBoolean("isFinishTutorial", false);
        //起動時にチュートリアルのフラグがtrueの場合チュートリアルダイアログを起動する。
        showTutorial = isFromLogin;

        if (showTutorial && !isFinishTutorial) {
            TutorialDialogFragment dialog = (TutorialDialogFragment) getFragmentManager()
                    .findFragmentByTag("g3_tutorial_dialog");
            // A dialog already showing under this tag (after recreation) is reused and only given
            // a new callback bound to this activity, so no second dialog is shown.
            boolean isNewDialog = dialog == null;
            if (isNewDialog) {
                dialog = new TutorialDialogFragment();
            }
            dialog.callback = new TutorialCallback(this, prefs);
            if (isNewDialog) {
                dialog.show(getFragmentManager(), "g3_tutorial_dialog");
            }
        }
    }

    @Override
    public void onStop() {
        //イベントバスから解除
        AppBus.bus.unregister(this);
        super.onStop();
    }

    /**
     * 当Activityのフォーカスが変化した際に呼ばれる。
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Runs on every focus change, gained or lost, refreshing the chapter presenter if the home
        // fragment has one.
        final ChapterPresenter presenter = this.homeFragment.presenter;
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * ページスクロール時に呼ばれるコールバック。
     * I/Fのため残している定義。
     * @param position             the position of the page selected
     * @param positionOffset       the offset in pixel from the page's top left corner used
     *                             for scrolling
     * @param positionOffsetPixels additional pixel offset to add on next page scroll call
     */
    @Override
    public void onPageScrolled(final int position,
            final float positionOffset,
            final int positionOffsetPixels) {

    }

    /**
     * Empty; the activity is registered as a page-change listener but reacts to no paging events.
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageSelected(final int selectedPageIndex) {
    }

    /** Told by the tutorial dialog's last page (TutorialPageListener) that the tutorial is done. */
    public final TutorialController tutorialController = new TutorialController();

    /**
     * Its one method shows the home fragment's toolbox tutorial.
     */
    public class TutorialController {
        public void onTutorialDone() {
            // 工具箱チュートリアルの表示
            homeFragment.showToolBoxTutorial();
        }
    }

    /** The tutorial dialog's callback: its last page stores isFinishTutorial in prefs, then calls activity.tutorialController. */
    public static class TutorialCallback implements TutorialDialogFragment.DialogCallback {
        /**
         * The activity and prefs are captured when onStart builds the callback.
         */
        public final G3HomeActivity activity;
        public final SharedPreferences prefs;

        public TutorialCallback(G3HomeActivity activity, SharedPreferences prefs) {
            this.activity = activity;
            this.prefs = prefs;
        }
    }

}
