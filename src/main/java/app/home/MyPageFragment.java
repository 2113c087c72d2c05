/*
 * Shows the user's page as five tabbed pages in a pager, filled from a JSON response. onAttach
 * caches the home activity, onCreateView starts loader 10000 with this fragment as callbacks, and
 * onActivityCreated builds the pager adapter and links it to the tab layout. The adapter creates
 * each page view lazily and keeps it; three of the pages run their own loaders. When the page
 * loader finishes, badges and total points are parsed into myPageData and pushed into whichever
 * badge or points page already exists. Pages built later read myPageData themselves.
 */
package app.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.api.loaders.BaseLoader;
import app.api.loaders.MyPageLoader;
import app.config.error.ConnectionFailedException;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.theme.ThemeColors;
import app.courses.model.BadgeNeo;
import app.courses.model.Group;
import app.mypage.badge.BadgeListView;
import app.mypage.badge.ClipListView;
import app.mypage.badge.PointRankingView;
import app.mypage.badge.ReviewView;
import app.mypage.badge.StatsView;
import app.parser.AppUtils;

import com.google.android.material.tabs.TabLayout;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.customparts.mypage.MyPageViewPager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyPage screen.
 */
public class MyPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {

    public G3HomeActivity homeActivity;
    public LoaderManager loaderManager;
    /**
     * Set in onActivityCreated; selectTab dereferences it, so it must not run before that.
     */
    public TabViews tabs;
    /**
     * Null until a 200/201 reply with a body arrives. Both onLoadFinished and instantiateItem read
     * it, so a page gets its data whichever happens first.
     */
    public Group myPageData;
    /**
     * onLoadFinished reads pageViews through this field, so it relies on onActivityCreated having
     * run.
     */
    public TabPagerAdapter tabAdapter;

    /**
     * Holds the pager and the tab layout of the screen.
     */
    public static class TabViews {
        public MyPageViewPager viewPager;
        public TabLayout tabLayout;
    }

    public class TabPagerAdapter extends PagerAdapter {
        public Context context;
        /**
         * One cached view per position, 0 to 4. destroyItem only detaches a view and never clears
         * its slot, so a page is built once and its loader is started only once.
         */
        public View[] pageViews;
        /**
         * Offset for page loader ids. With base 10000 the stats, clips and review pages get 11000,
         * 14000 and 15000, which keeps them apart from this fragment's own loader 10000.
         */
        public int loaderIdBase;

        public TabPagerAdapter(Context c, int loaderIdBase) {
            this.context = c;
            LayoutInflater.from(c);
            pageViews = new View[5];
            this.loaderIdBase = loaderIdBase;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Builds the page only when it is not cached yet.
            if (pageViews[position] == null) {
                switch (position) {
                    case 0:
                        StatsView statsView = new StatsView(context);
                        LoaderManager.LoaderCallbacks loaderCallback = statsView;
                        pageViews[position] = statsView;
                        // The stats view is its own loader callback, under id 10000 + 1000 =
                        // 11000.
                        getLoaderManager().initLoader(loaderIdBase + 1000, null, loaderCallback);
                        break;
                    case 1:
                        BadgeListView badgeListView = new BadgeListView(context);
                        pageViews[position] = badgeListView;
                        // If the data came before this page was built, fill the badges now;
                        // otherwise onLoadFinished fills them once the data arrives.
                        if (myPageData != null) {
                            badgeListView.updateBadges(myPageData.badgeList, 12000);
                        }
                        break;
                    case 2:
                        pageViews[position] = new PointRankingView(context);
                        break;
                    case 3:
                        ClipListView clipListView = new ClipListView(context);
                        LoaderManager.LoaderCallbacks loaderCallback3 = clipListView;
                        pageViews[position] = clipListView;
                        getLoaderManager().initLoader(loaderIdBase + 4000, null, loaderCallback3);
                        break;
                    case 4:
                        ReviewView reviewView = new ReviewView(context);
                        LoaderManager.LoaderCallbacks loaderCallback4 = reviewView;
                        pageViews[position] = reviewView;
                        getLoaderManager().initLoader(loaderIdBase + 5000, null, loaderCallback4);
                        break;
                    default:
                        break;
                }
            }
            if (pageViews[position] != null) {
                container.addView(pageViews[position]);
                // Checked each time the points page is attached. The text is set only when it is
                // still unset and data exists, which covers a view built after the load.
                if (position == 2) {
                    PointRankingView pp = (PointRankingView) pageViews[position];
                    if (!pp.isPointSet() && myPageData != null) {
                        pp.setPointText(myPageData.totalPoints);
                    }
                }
            }

            return pageViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the container; the cached view stays for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the view objects themselves, so identity comparison is enough.
            return arg0.equals(arg1);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles come from here, so setupWithViewPager gives the tabs no text from the
            // adapter.
            return null;
        }

    }

    /**
     * Logs the click event for the chosen tab, then moves the pager there. A position outside 0 to
     * 4 logs nothing but is still passed to setCurrentItem.
     */
    public void selectTab(int position) {
        Context con;
        switch (position) {
            case 0:
                con = homeActivity.getApplicationContext();

                EventLogger.INSTANCE.logEvent(con, ScreenName.MY_PAGE.code,
                        UserAction.CLICK_STATS_TAB.code, ScreenName.MY_PAGE.code);

                break;

            case 1:
                con = homeActivity.getApplicationContext();

                EventLogger.INSTANCE.logEvent(con, ScreenName.MY_PAGE.code,
                        UserAction.CLICK_BADGES_TAB.code, ScreenName.MY_PAGE.code);

                break;

            case 2:
                con = homeActivity.getApplicationContext();

                EventLogger.INSTANCE.logEvent(con, ScreenName.MY_PAGE.code,
                        UserAction.CLICK_POINTS_TAB.code, ScreenName.MY_PAGE.code);

                break;

            case 3:
                con = homeActivity.getApplicationContext();

                EventLogger.INSTANCE.logEvent(con, ScreenName.MY_PAGE.code,
                        UserAction.CLICK_FAVORITES_TAB.code, ScreenName.MY_PAGE.code);

                break;

            case 4:
                con = homeActivity.getApplicationContext();

                EventLogger.INSTANCE.logEvent(con, ScreenName.MY_PAGE.code,
                        UserAction.CLICK_REVIEWS_TAB.code, ScreenName.MY_PAGE.code);

                break;

        }

        tabs.viewPager.setCurrentItem(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view returned by onCreateView.
        View contentView = getView();
        //Set list of TabViews
        TabViews tabs = new TabViews();

        // Same value as this fragment's own loader id; the adapter adds 1000, 4000 or 5000 for the
        // page loaders.
        int loaderIdBase = 10000;

        tabs.viewPager = (MyPageViewPager) contentView.findViewById(R.id.myPageContentArea);
        tabs.tabLayout = (TabLayout) contentView.findViewById(R.id.myPageTabLayout);
        this.tabs = tabs;
        //Set Adapter
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getActivity(), loaderIdBase);
        tabs.viewPager.setAdapter(pagerAdapter);
        //Link the tabs to the pager
        tabs.tabLayout.setupWithViewPager(tabs.viewPager);
        this.tabAdapter = pagerAdapter;
        //Set theme color
        ThemeColors colors = new ThemeColors(homeActivity.getApplicationContext());
        tabs.viewPager.setBackgroundColor(colors.backgroundColor());
    }

    /**
     * Caches the home activity to communicate with.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a G3HomeActivity is cached. With any other host homeActivity stays null, and later
        // calls such as selectTab or onCreateLoader would throw.
        if (context instanceof G3HomeActivity) {
            this.homeActivity = (G3HomeActivity) context;
        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int loaderId, Bundle args) {
        PreferenceManager.getDefaultSharedPreferences(homeActivity.getApplicationContext());
        // Each call makes a new MyPageLoader; the id and args are not used.
        return new MyPageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        loaderManager = getLoaderManager();
        // initLoader reconnects to an existing loader with id 10000 if there is one; otherwise it
        // calls onCreateLoader.
        loaderManager.initLoader(10000, null, this);

        return inflater.inflate(R.layout.act_frg__002_my_page_fragment, container, false);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject response) {
        // The cast assumes a MyPageLoader, which is what onCreateLoader returns for loader 10000.
        BaseLoader myPageLoader = (MyPageLoader) loader;
        int code = myPageLoader.getStatusCode();
        // Both 200 and 201 count as success.
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
            Group data = null;
            // A success reply with a null body leaves data null, and that null then replaces
            // myPageData.
            if (response != null) {
                data = new Group();
                JSONArray badgeArray = response.optJSONArray("badges");
                ArrayList<BadgeNeo> badges = new ArrayList<>();
                if (badgeArray != null) {
                    for (int i = 0; i < badgeArray.length(); i++) {
                        // A malformed badge entry is skipped, and the remaining entries are still
                        // parsed.
                        try {
                            badges.add(app.parser.ModelParser.parseBadge(badgeArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                data.badgeList = badges;
                app.parser.ModelParser.parseRewards(response.optJSONArray("clips"));
                app.parser.ModelParser.parseLinks(response.optJSONObject("links"));
                JSONArray pointArray = response.optJSONArray("point_status");
                if (pointArray != null) {
                    Group.PointEntry[] points = new Group.PointEntry[pointArray.length()];
                    for (int i = 0; i < points.length; i++) {
                        JSONObject pointObject = pointArray.optJSONObject(i);
                        Group.PointEntry point;
                        if (pointObject != null) {
                            point = new Group.PointEntry();
                            pointObject.optString("created_at", null);
                            pointObject.optInt("point", -1);
                        } else {
                            point = null;
                        }
                        points[i] = point;
                    }
                }
                response.optInt("continuous_login_days", -1);
                // Defaults to -1 when the reply has no total_points.
                data.totalPoints = response.optInt("total_points", -1);
            }
            // Replaces earlier data, even with null.
            myPageData = data;
            if (myPageData != null) {
                // Pages that have not been built yet are skipped here. The badge and points pages
                // are filled later in instantiateItem.
                BadgeListView blv = (BadgeListView) tabAdapter.pageViews[1];
                // Null until the pager has built this page.
                if (blv != null) {
                    blv.updateBadges(myPageData.badgeList, 12000);
                }

                PointRankingView pp = (PointRankingView) tabAdapter.pageViews[2];
                if (pp != null) {
                    pp.setPointText(myPageData.totalPoints);
                }
            }
        } else if (code != HttpURLConnection.HTTP_UNAUTHORIZED && code != HttpURLConnection.HTTP_UNAVAILABLE) {
            try {
                // The exception is thrown and caught at once only to turn the status code into a
                // localized message.
                throw new ConnectionFailedException(homeActivity.getApplicationContext(), myPageLoader.getStatusCode());
            } catch (ConnectionFailedException e) {
                homeActivity.showRootMessage(e.message);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<JSONObject> data) {
        //NOP

    }

    /**
     * Caches the home activity to communicate with on versions before Marshmallow.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Framework fragments before Marshmallow have no onAttach(Context) call, so the activity
        // is cached here. On later versions onAttach(Context) already does it.
        if (AppUtils.isPreMarshmallow()) {
            if (activity instanceof G3HomeActivity) {
                this.homeActivity = (G3HomeActivity) activity;
            }
        }
    }
}
