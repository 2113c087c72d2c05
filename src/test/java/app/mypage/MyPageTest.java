package app.mypage;

import static app.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.model.Card;
import app.home.MyPageFragment;
import app.home.ResourceIds;
import app.mypage.badge.ReviewView;
import app.mypage.badge.StatsView;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex._000_Login;
import obrirex.castalia.com.obrirex._0000_LaunchActivity;
import obrirex.castalia.com.obrirex.customparts.mypage.ClearedCardCountGraph;
import obrirex.castalia.com.obrirex.customparts.mypage.ClearedCardCountGraphPoint;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** My page's jobs, from the program's start with a saved login (saraa), then the my page tab. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    static final String MAINTENANCE = "The server is under maintenance. Please try again later.";
    static final String FAILED = "Failed to connect to the server.";
    static final String UNAVAILABLE = "This account is currently not available.";

    final AppTestSupport support = new AppTestSupport();
    String token;
    ActivityController<G3HomeActivity> controller;
    G3HomeActivity home;
    MyPageFragment myPage;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        token = support.saveLogin("saraa", "saraa-pass1").get("token").getAsString();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /** Starts the program (the launcher finds the saved login), then taps the my page tab. */
    void openMyPage() {
        Robolectric.buildActivity(_0000_LaunchActivity.class).setup();
        Intent intent = nextIntent();
        assertEquals(G3HomeActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(G3HomeActivity.class, intent).setup();
        home = controller.get();
        myPage = home.myPageFragment;
        assertTrue(waitUntil(() -> myPage.myPageData != null));
        home.tabBar.mypageTab.performClick();
        settle(300);
        assertEquals(1, home.pager.getCurrentItem());
    }

    /** Taps the tab of my page at this index and returns its page once it shows. */
    View tab(int index) {
        myPage.tabs.tabLayout.getTabAt(index).view.performClick();
        settle(300);
        assertEquals(index, myPage.tabs.viewPager.getCurrentItem());
        return myPage.tabAdapter.pageViews[index];
    }

    /** The user leaves home for another screen and comes back: its loaders load again. */
    void leaveAndComeBack() {
        controller.pause().stop();
        controller.restart().start().resume();
    }

    /** The rows the list shows, by their card names, after scrolling through it. */
    static List<String> rowNames(RecyclerView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            settle(20);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
            names.add(((TextView) h.itemView.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    // 1. Open my page and switch its tabs.
    @Test
    public void opensMyPageAndSwitchesTabs() {
        openMyPage();
        assertEquals(0, myPage.tabs.viewPager.getCurrentItem());
        assertTrue(texts(myPage.tabAdapter.pageViews[0]).contains("Study hours"));
        assertEquals(5, myPage.tabs.tabLayout.getTabCount());

        assertTrue(texts(tab(1)).contains("First post"));
        assertTrue(texts(tab(2)).contains("55"));
        assertTrue(waitUntil(() -> texts(myPage.tabAdapter.pageViews[3]).contains("35 letters")));
        assertTrue(texts(tab(3)).contains("35 letters"));
        assertTrue(waitUntil(() -> texts(tab(4)).contains("Letters quiz")));
        assertTrue(texts(tab(0)).contains("Study hours"));
    }

    // My page loads again at each tap of its tab: 503 and 401 are let pass, other failures shown.
    @Test
    public void myPageReloadFailures() throws Exception {
        openMyPage();
        support.failing("api/v1/players/1/my_page/", 503);
        home.tabBar.mypageTab.performClick();
        settle(1000);
        support.failing("api/v1/players/1/my_page/", 401);
        home.tabBar.mypageTab.performClick();
        settle(1000);
        assertEquals(List.of(), snackbars(home));
        assertNull(shadowOf(app()).peekNextStartedActivity());

        support.failing("api/v1/players/1/my_page/", 500);
        home.tabBar.mypageTab.performClick();
        assertTrue(snackbarShows(home, FAILED));
        assertTrue(texts(tab(1)).contains("First post"));
    }

    // 2. Stats: learning hours, total progress, the cleared-card graph and its period, course rings.
    @Test
    public void statsShowHoursClearedCardsAndCourses() {
        openMyPage();
        StatsView stats = (StatsView) myPage.tabAdapter.pageViews[0];
        List<String> shown = texts(stats);
        assertEquals("1.6", shown.get(shown.indexOf("Study hours") + 1));
        assertEquals("17%", shown.get(shown.indexOf("Progress") + 1));
        assertEquals("20%", shown.get(shown.indexOf("Mongolian script basics") - 1));
        assertEquals("0%", shown.get(shown.indexOf("Fractions, grade 5") - 1));

        // The graph: the last 30 days and the forecast of 30 more, the whole period shown first.
        ClearedCardCountGraph graph = stats.views.clearedCardsView.graph;
        LocalDate today = LocalDate.now();
        assertEquals(today.minusDays(29).toString(), graph.views.minimumDateView.getText().toString());
        assertEquals(today.plusDays(30).toString(), graph.views.maximumDateView.getText().toString());
        assertEquals(60, graph.views.lineGraph.allPeriodGraph.getPoints().size());
        assertEquals(View.VISIBLE, graph.views.lineGraph.allPeriodGraph.getVisibility());

        graph.views.recent15DaysButton.performClick();
        settle(100);
        assertEquals(today.minusDays(15).toString(), graph.views.minimumDateView.getText().toString());
        assertEquals(View.VISIBLE, graph.views.lineGraph.recent15DaysGraph.getVisibility());
        assertNotEquals(View.VISIBLE, graph.views.lineGraph.allPeriodGraph.getVisibility());

        // The bubble starts on the 16th point from the end; a touch moves it to the day touched.
        ClearedCardCountGraphPoint point = graph.views.lineGraph.graphPoint;
        assertEquals(today.plusDays(15).toString(), point.selectedPoint.info.date);
        long t = SystemClock.uptimeMillis();
        point.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point.points.get(10).x + 1, 10, 0));
        assertEquals(today.minusDays(5).toString(), point.selectedPoint.info.date);
        assertEquals(3, point.selectedPoint.info.count);

        graph.views.allPeriodButton.performClick();
        settle(100);
        assertEquals(today.minusDays(29).toString(), graph.views.minimumDateView.getText().toString());
    }

    // Stats' failures, when it loads again as the user comes back: 503, any other state (here the
    // three calls not agreeing), 401.
    @Test
    public void statsFailures() throws Exception {
        openMyPage();
        String[] calls = {"api/v2/players/1/course_progresses/", "api/v2/players/1/cleared_card_counts/", "api/v2/players/1/learning_hours/"};
        for (String call : calls) support.failing(call, 503);
        leaveAndComeBack();
        assertTrue(snackbarShows(home, MAINTENANCE));

        support.failing(calls[2], 500);
        leaveAndComeBack();
        assertTrue(snackbarShows(home, FAILED));

        for (String call : calls) support.failing(call, 401);
        leaveAndComeBack();
        Intent next = nextIntent();
        assertEquals(_000_Login.class.getName(), next.getComponent().getClassName());
        assertTrue(snackbarShows(start(next), UNAVAILABLE));
    }

    // 3a. Badges (and a badge's details) and total points.
    @Test
    public void badgesAndTotalPoints() {
        openMyPage();
        GridView grid = tab(1).findViewById(ResourceIds.badgeGridView);
        // The earned badge, then the ones not earned yet.
        assertEquals(List.of("First post", "First section", "Sharp mind"), texts(grid));
        View badge = grid.getChildAt(0);
        badge.performClick();
        settle(300);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("You posted on the timeline!"));
        detail.cancel();

        assertEquals("55", ((TextView) tab(2).findViewById(ResourceIds.totalPointText)).getText().toString());
    }

    // 3b. Clipped cards: the list, and a tap on one opens it to study.
    @Test
    public void clipsShowAndOpenOne() {
        openMyPage();
        View clips = tab(3);
        RecyclerView list = clips.findViewById(ResourceIds.clipListRecyclerView);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        settle(100);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(List.of("35 letters", "How the alphabet is built."), texts(row));

        row.findViewById(ResourceIds.clipListStudyCardOverlay).performClick();
        Intent next = nextIntent();
        assertEquals(PrepareStudyCard.class.getName(), next.getComponent().getClassName());
        assertEquals(1, shadowOf(home).getNextStartedActivityForResult().requestCode);
        Bundle handOff = ((G3Application) home.getApplication()).getSavedState();
        assertEquals(1, handOff.getInt("course_id"));
        assertEquals(111, handOff.getInt("section_id"));
        assertEquals(1101, ((Card) handOff.getSerializable("studycard")).id);
    }

    // Clips: none yet, and the list failing (503, other codes).
    @Test
    public void clipsEmptyAndFailures() throws Exception {
        support.request("POST", "api/v1/players/1/sections/111/cards/1101/toggle_clip/", "{}", token);
        openMyPage();
        View clips = tab(3);
        assertTrue(waitUntil(() -> texts(clips).contains("No clips yet.")));

        support.failing("api/v1/players/1/clips/", 503);
        leaveAndComeBack();
        assertTrue(snackbarShows(home, MAINTENANCE));
        support.failing("api/v1/players/1/clips/", 500);
        leaveAndComeBack();
        assertTrue(snackbarShows(home, FAILED));

        // the reviews and clips pages, off screen once the stats tab shows, say it too
        tab(4);
        tab(0);
        support.failing("api/v1/players/1/clips/", 0);
        support.failing("api/v1/players/1/reviews/", 503);
        leaveAndComeBack();
        assertTrue(snackbarShows(home, MAINTENANCE));
        support.failing("api/v1/players/1/reviews/", 0);
        support.failing("api/v1/players/1/clips/", 500);
        leaveAndComeBack();
        assertTrue(snackbarShows(home, FAILED));
    }

    /**
     * Gives saraa reviews of these cards besides her seed one. The app adds a review only by a
     * wrong answer and the seed courses have 8 quiz cards, fewer than a page (10), so the test
     * adds them to the server's list.
     */
    @SuppressWarnings("unchecked")
    void addReviews(int... cards) throws Exception {
        Field f = StandInServer.class.getDeclaredField("reviews");
        f.setAccessible(true);
        List<JsonObject> reviews = (List<JsonObject>) f.get(support.server);
        for (int card : cards) {
            JsonObject r = new JsonObject();
            r.addProperty("player", 1);
            r.addProperty("card", card);
            r.addProperty("created_at", "2024-05-03T10:00:00");
            reviews.add(r);
        }
    }

    static final int[] ELEVEN_CARDS = {1101, 1102, 1104, 1201, 1202, 1203, 1204, 1205, 2101, 2102, 2103};

    // 3c. Reviews: the count and the first page; a tap on one opens it to study; back from it,
    // scrolling to the end brings the next page.
    @Test
    public void reviewsOpenOneAndPageOnScroll() throws Exception {
        addReviews(ELEVEN_CARDS);
        openMyPage();
        ReviewView reviews = (ReviewView) tab(4);
        RecyclerView list = reviews.views.recyclerView;
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        settle(100);
        assertEquals("12", reviews.views.countText.getText().toString());
        assertEquals(10, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ResourceIds.clipListStudyCardOverlay).performClick();
        Intent next = nextIntent();
        assertEquals(PrepareStudyCard.class.getName(), next.getComponent().getClassName());
        Bundle handOff = ((G3Application) home.getApplication()).getSavedState();
        assertEquals(1, handOff.getInt("course_id"));
        assertEquals(111, handOff.getInt("section_id"));
        assertEquals(1103, ((Card) handOff.getSerializable("studycard")).id);

        leaveAndComeBack();
        settle(1500);
        list.scrollToPosition(9);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() >= 12));
        settle(1000);
        List<String> names = rowNames(list, ResourceIds.clipListStudyCardName);
        assertEquals(12, names.size());
        assertEquals("Letters quiz", names.get(0));
        assertEquals("Introduce yourself", names.get(11));
        assertEquals(12, new HashSet<>(names).size());
    }

    // Reviews: a next page that fails (503) leaves the rows shown; none yet (bold) shows the
    // empty picture.
    @Test
    public void reviewsNextPageFailureAndNone() throws Exception {
        addReviews(ELEVEN_CARDS);
        openMyPage();
        ReviewView reviews = (ReviewView) tab(4);
        RecyclerView list = reviews.views.recyclerView;
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        support.failing("api/v1/players/1/reviews/", 503);
        list.scrollToPosition(9);
        assertTrue(snackbarShows(home, MAINTENANCE));
        assertEquals(10, list.getAdapter().getItemCount());

        support.saveLogin("bold", "bold-pass22");
        openMyPage();
        ReviewView none = (ReviewView) tab(4);
        assertTrue(waitUntil(() -> texts(none).contains("No reviews yet.")));
        assertEquals("0", none.views.countText.getText().toString());
        assertNotEquals(View.VISIBLE, none.views.recyclerView.getVisibility());
    }
}
