/*
 * Robolectric tests of the home screen against a local test server that AppTestSupport starts.
 * Before each test, a login is saved so the launcher goes straight to home. openHome starts the
 * launcher, builds G3HomeActivity from the intent it starts, waits for the timeline, and then
 * waits for every AsyncTask request to drain. Helpers find timeline cards by text, fake a pull to
 * refresh with touch events, end the refresh spinner's animation by reflection, and post as a
 * second player. Server faults come from maintenance mode, from a player id that does not match
 * the token (403), or from a token the server rejects (401, which logs out). tearDown drains
 * requests and destroys home before the server stops.
 */
package app.home;

import static app.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.courses.model.Card;
import app.courses.model.Lesson;
import app.testing.AppTestSupport;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex.StudyCardActivityNeo;
import obrirex.castalia.com.obrirex._000_Login;
import obrirex.castalia.com.obrirex._0000_LaunchActivity;
import obrirex.castalia.com.obrirex._025_ScFillBlankNeo;
import obrirex.castalia.com.obrirex._011_SettingsEditProfileNeo;
import obrirex.castalia.com.obrirex._014_CourseParentNeo;
import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex.customparts.home.StartStudyFAB;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** The home screen's jobs, from the program's start with a saved login (saraa). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Messages matched against snackbars and the login screen: maintenance, any other failure, and
     * the logout after a 401.
     */
    static final String MAINTENANCE = "The server is under maintenance. Please try again later.";
    static final String FAILED = "Failed to connect to the server.";
    static final String UNAVAILABLE = "This account is currently not available.";

    final AppTestSupport support = new AppTestSupport();
    /**
     * The saved player's token, used for direct API calls and written back to prefs after another
     * login replaces it.
     */
    String token;
    /**
     * Set only by openHome; a null controller tells tearDown that no home was opened.
     */
    ActivityController<G3HomeActivity> controller;
    G3HomeActivity home;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        token = support.saveLogin("saraa", "saraa-pass1").get("token").getAsString();
    }

    @After
    public void tearDown() {
        // Home goes, with its loaders, so none of them answers into the next test's home; a
        // spinner left turning would run the clock on in later tests.
        if (controller != null) {
            // Its requests still under way answer first (into this home: HomeFragment keeps it
            // in a static).
            requestsDone();
            if (!home.homeFragment.swipeRefresh.isRefreshing()) endSpinnerAnimation();
            controller.pause().stop().destroy();
        }
        support.stopServer();
    }

    /** Starts the program (the launcher finds the saved login) and waits for home's timeline. */
    void openHome() {
        // The launcher is run through setup; the intent it starts must be home, and home is then
        // built from that same intent.
        Robolectric.buildActivity(_0000_LaunchActivity.class).setup();
        Intent intent = nextIntent();
        assertEquals(G3HomeActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(G3HomeActivity.class, intent).setup();
        home = controller.get();
        // Polls until the timeline has an adapter and at least one laid-out row.
        assertTrue(waitUntil(() -> cardList().getAdapter() != null && cardList().getChildCount() > 0));
        // The other tabs load at the same time; they answer before the test changes the server.
        requestsDone();
    }

    /**
     * Waits up to 5000 ms until AsyncTask's shared pool has no running and no queued task. The
     * cast holds because that executor is a ThreadPoolExecutor. waitUntil's result is ignored
     * here, so a timeout does not fail the caller.
     */
    static void requestsDone() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty(), 5000);
    }

    RecyclerView cardList() {
        return home.homeFragment.cardList;
    }

    /** The timeline card showing the text, scrolled into view; null if there is none. */
    View card(String text) {
        // Scrolls to each adapter position in turn and idles the main looper so the row gets
        // bound. It returns the first row whose texts contain the text exactly, skips positions
        // whose holder is not found, and returns null after the last.
        RecyclerView list = cardList();
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            list.scrollToPosition(pos);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
            if (holder != null && texts(holder.itemView).contains(text)) return holder.itemView;
        }
        return null;
    }

    /** The user drags the timeline down and lets go. */
    void pullToRefresh() {
        SwipeRefreshLayout swipe = home.homeFragment.swipeRefresh;
        // Touch down at y=20, ten moves 20 ms and 60 px apart, and release at y=620 after 220 ms:
        // a 600 px drag down the middle.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 20 + 60 * i, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 620, 0));
        // The drag must have gone far enough for the layout to enter refreshing.
        assertTrue(swipe.isRefreshing());
        endSpinnerAnimation(); // which starts the refresh
    }

    /**
     * Ends the refresh spinner's animation as drawing the screen would (Robolectric doesn't draw):
     * after a pull it starts the refresh, after the refresh it stops the spinner.
     */
    void endSpinnerAnimation() {
        SwipeRefreshLayout swipe = home.homeFragment.swipeRefresh;
        try {
            // onAnimationEnd is protected on View, so it is reached by reflection. It is invoked
            // only on children that have an animation set, and any reflection failure becomes an
            // AssertionError that fails the test.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++)
                if (swipe.getChildAt(i).getAnimation() != null) end.invoke(swipe.getChildAt(i));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    JsonObject server(String path) throws Exception {
        // GET under api/v1 as player 1, with the saved token.
        return support.request("GET", "api/v1/players/1/" + path, null, token);
    }

    /** Posts as another player (bold), as if from their phone. */
    void postAsBold(String text) throws Exception {
        // The second player's login is saved to get its token, which overwrites the app's stored
        // login; hence the reset below.
        String bold = support.saveLogin("bold", "bold-pass22").get("token").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        support.request("POST", "api/v1/players/2/actions/", body.toString(), bold);
        // saveLogin stored bold's login: the app's stays saraa's.
        prefs().edit().putInt("player_id", 1).putString("api_token", token).commit();
    }

    /** The dialog showing on this screen. */
    static Dialog dialogOf(Activity activity) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c == activity && d.isShowing()) return d;
        }
        return null;
    }

    /** The 401 path: home logs out and the login screen shows why. */
    void assertLoggedOutWithMessage() {
        Intent next = nextIntent();
        assertEquals(_000_Login.class.getName(), next.getComponent().getClassName());
        // The login screen is started and given 500 ms to show the reason; the stored token must
        // be gone.
        Activity login = start(next);
        settle(500);
        assertTrue(texts(login).contains(UNAVAILABLE));
        assertFalse(prefs().contains("api_token"));
    }

    // 1. Open home and switch between its tabs.
    @Test
    public void opensFromSavedLoginAndSwitchesTabs() {
        openHome();
        // Home is page 0 of the pager, and the plus for a new post shows only on the home tab.
        assertEquals(0, home.pager.getCurrentItem());
        assertNotNull(card("Who else is learning the letters this week?"));
        assertEquals(View.VISIBLE, home.tabBar.plusText.getVisibility());

        home.tabBar.mypageTab.performClick();
        settle(500);
        assertEquals(1, home.pager.getCurrentItem());
        assertNotEquals(View.VISIBLE, home.tabBar.plusText.getVisibility());
        assertTrue(texts(home.myPageFragment.getView()).contains("Study hours"));

        home.tabBar.notificationTab.performClick();
        settle(500);
        assertEquals(2, home.pager.getCurrentItem());
        assertTrue(texts(home.notificationFragment.getView()).contains("New course: Fractions, grade 5."));

        home.tabBar.homeTab.performClick();
        assertEquals(0, home.pager.getCurrentItem());
        assertEquals(View.VISIBLE, home.tabBar.plusText.getVisibility());
    }

    @Test
    public void withoutPostingAllowedHomeHasNoPlus() {
        // The setting is off before home opens; the plus stays GONE even after a tab switch brings
        // home back.
        prefs().edit().putBoolean("is_allow_post_timeline", false).commit();
        openHome();
        assertEquals(View.GONE, home.tabBar.plusText.getVisibility());
        home.tabBar.mypageTab.performClick();
        home.tabBar.homeTab.performClick();
        assertEquals(View.GONE, home.tabBar.plusText.getVisibility());
    }

    /** The timeline loads again each time home comes back to the front; its errors. */
    @Test
    public void timelineLoadErrors() {
        openHome();
        support.server.setMaintenance(true);
        // Cycling the controller brings home back to the front, which reloads the timeline into
        // the maintenance error.
        controller.pause().stop().restart().start().resume();
        assertTrue(snackbarShows(home, MAINTENANCE));
        assertFalse(home.isFinishing());

        support.server.setMaintenance(false);
        // The token belongs to player 1, so asking as player 2 gets a 403, which home reports with
        // the generic failure message.
        prefs().edit().putInt("player_id", 2).commit(); // not this token's player: 403
        controller.pause().stop().restart().start().resume();
        assertTrue(snackbarShows(home, FAILED));

        // A token the server does not accept gets a 401, which sends home to the login screen.
        prefs().edit().putInt("player_id", 1).putString("api_token", "no-longer-valid").commit();
        controller.pause().stop().restart().start().resume();
        assertLoggedOutWithMessage();
    }

    // 2. Read the timeline; pull to refresh; load the next page on scroll.
    @Test
    public void refreshShowsNewPostsAndScrollingLoadsTheNextPage() throws Exception {
        // Six posts by the second player go in before home opens, so the timeline is longer than
        // one page.
        for (int i = 1; i <= 6; i++) postAsBold("Bold's post " + i);
        openHome();
        // 14 timeline items, 10 a page, and the next-section card first
        assertEquals(11, cardList().getAdapter().getItemCount());
        assertNotNull(card("Bold's post 6"));

        postAsBold("Fresh from Bold");
        pullToRefresh();
        // The refresh must finish first; ending the spinner's animation afterwards stops it, as
        // endSpinnerAnimation describes.
        assertTrue(waitUntil(() -> !home.homeFragment.swipeRefresh.isRefreshing()));
        endSpinnerAnimation();
        assertNotNull(card("Fresh from Bold"));

        // Scrolling to the last row loads the next page, seen as the count passing the first
        // page's 11.
        cardList().scrollToPosition(cardList().getAdapter().getItemCount() - 1);
        assertTrue(waitUntil(() -> cardList().getAdapter().getItemCount() > 11));
        settle(1000);
        Set<Integer> ids = new HashSet<>();
        // status * 100000 + id keys each entry by both status and id. 16 distinct keys for 16
        // entries shows the second page added no entry already present.
        for (Lesson l : HomeFragment.cards) ids.add(l.status * 100000 + l.id);
        assertEquals(16, HomeFragment.cards.size());
        assertEquals(16, ids.size());
        assertNotNull(card("Who else is learning the letters this week?"));
    }

    @Test
    public void refreshErrors() {
        openHome();
        support.server.setMaintenance(true);
        pullToRefresh();
        assertTrue(snackbarShows(home, MAINTENANCE));
        // The refresh stops on a refused request, leaving the spinner only its animation to end.
        assertFalse(home.homeFragment.swipeRefresh.isRefreshing());
        endSpinnerAnimation();

        support.server.setMaintenance(false);
        // Pulling with a rejected token logs out, just as reloading does.
        prefs().edit().putString("api_token", "no-longer-valid").commit();
        pullToRefresh();
        assertLoggedOutWithMessage();
    }

    // 3. Write a timeline post from the "new post" card.
    @Test
    public void postsFromTheNewPostCard() throws Exception {
        openHome();
        View postCard = home.homeFragment.newPostCard;
        EditText field = postCard.findViewById(R.id.cardCommentText);
        TextView post = postCard.findViewById(R.id.cardPostToTimeline);

        home.tabBar.plusText.performClick();
        assertEquals(View.VISIBLE, postCard.getVisibility());
        // The post button follows the field: disabled when it is empty, enabled once it has text.
        assertFalse(post.isEnabled());  // an empty post can't be sent
        field.setText("Hello, everyone!");
        assertTrue(post.isEnabled());
        post.performClick();
        assertEquals(View.GONE, postCard.getVisibility());
        // The new post appears as the first entry with status 0, and the field is cleared after
        // sending.
        assertTrue(waitUntil(() -> HomeFragment.cards.get(0).status == 0));
        assertEquals("Hello, everyone!", HomeFragment.cards.get(0).summary.text);
        assertTrue(texts(cardList().getChildAt(0)).contains("Hello, everyone!"));
        JsonObject timeline = support.request("GET", "api/v3/players/1/timeline/", null, token);
        // The server's timeline holds the new post at index 1 of its results.
        assertEquals("Hello, everyone!", timeline.getAsJsonArray("results").get(1).getAsJsonObject().get("text").getAsString());
        assertEquals("", field.getText().toString());

        // Only spaces: the button allows it, the server refuses it
        home.tabBar.plusText.performClick();
        field.setText("   ");
        assertTrue(post.isEnabled());
        // The entry count is kept, so that neither the refused post nor the cancelled one is seen
        // to add an entry.
        int count = HomeFragment.cards.size();
        post.performClick();
        assertTrue(snackbarShows(home, FAILED));
        assertEquals(count, HomeFragment.cards.size());

        // Cancel hides the card and sends nothing
        home.tabBar.plusText.performClick();
        field.setText("Never mind");
        postCard.findViewById(R.id.cardPostCancel).performClick();
        assertEquals(View.GONE, postCard.getVisibility());
        settle(500);
        assertEquals(count, HomeFragment.cards.size());
    }

    @Test
    public void postDuringMaintenance() {
        openHome();
        View postCard = home.homeFragment.newPostCard;
        home.tabBar.plusText.performClick();
        ((EditText) postCard.findViewById(R.id.cardCommentText)).setText("Hello?");
        support.server.setMaintenance(true);
        postCard.findViewById(R.id.cardPostToTimeline).performClick();
        assertTrue(snackbarShows(home, MAINTENANCE));
    }

    // 4. Like and unlike a post or a card comment.
    @Test
    public void likesAndUnlikesPostsAndCardComments() throws Exception {
        openHome();
        TextView like = card("Finished the alphabet section!").findViewById(R.id.cardLikeText);
        // The count and label change at the tap, from "2 Like" to "3 Liked". The test then waits
        // for the dialog to close before reading the server's state of action 502.
        assertEquals("2 Like", like.getText().toString());
        like.performClick();
        assertEquals("3 Liked", like.getText().toString());
        assertTrue(waitUntil(() -> dialogOf(home) == null));
        assertTrue(server("actions/502/").get("liked").getAsBoolean());
        // The card keeps its state when it scrolls out of view and back
        assertNotNull(card("Ө sounds like the u in 'fur'."));
        like = card("Finished the alphabet section!").findViewById(R.id.cardLikeText);
        assertEquals("3 Liked", like.getText().toString());
        like.performClick();
        assertEquals("2 Like", like.getText().toString());
        assertTrue(waitUntil(() -> dialogOf(home) == null));
        assertFalse(server("actions/502/").get("liked").getAsBoolean());

        TextView commentLike = card("Thanks, that helps.").findViewById(R.id.cardLikeText);
        // A comment with no likes shows "Like" with no count, and one like gives "1 Liked"; the
        // comment is index 1 in the card's comment list.
        assertEquals("Like", commentLike.getText().toString());
        commentLike.performClick();
        assertEquals("1 Liked", commentLike.getText().toString());
        assertTrue(waitUntil(() -> dialogOf(home) == null));
        JsonArray comments = server("sections/111/cards/1101/comments/").getAsJsonArray("comments");
        assertTrue(comments.get(1).getAsJsonObject().get("liked").getAsBoolean());

        support.server.setMaintenance(true);
        commentLike.performClick();
        assertTrue(snackbarShows(home, MAINTENANCE));
        // A refused like leaves no dialog showing, so the progress dialog closes on failure too.
        assertNull(dialogOf(home));
    }

    // 5. Delete one's own post.
    @Test
    public void deletesOwnPost() throws Exception {
        openHome();
        // The delete icon is hidden on another player's post and visible on the player's own.
        assertEquals(View.GONE, card("Who else is learning the letters this week?").findViewById(R.id.cardDeleteImageView).getVisibility());
        View delete = card("Finished the alphabet section!").findViewById(R.id.cardDeleteImageView);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this post?", shadowOf(confirm).getMessage().toString());
        // The negative button of the confirm dialog cancels, and the post stays.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(300);
        assertNotNull(card("Finished the alphabet section!"));

        support.server.setMaintenance(true);
        card("Finished the alphabet section!").findViewById(R.id.cardDeleteImageView).performClick();
        // Confirming under maintenance fails, with the reason shown, and the post stays in the
        // list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(snackbarShows(home, MAINTENANCE));
        assertNotNull(card("Finished the alphabet section!"));

        support.server.setMaintenance(false);
        card("Finished the alphabet section!").findViewById(R.id.cardDeleteImageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful delete removes the card from the timeline, and the server answers "Not
        // found." for action 502.
        assertTrue(waitUntil(() -> card("Finished the alphabet section!") == null));
        assertEquals("Not found.", server("actions/502/").get("detail").getAsString());
    }

    // 6. Open a post's details.
    @Test
    public void opensPostDetails() {
        openHome();
        card("Who else is learning the letters this week?").findViewById(R.id.cardOverlayView).performClick();
        Intent next = nextIntent();
        assertEquals(HomeCardDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The overlay opens the details screen with the post's action id, 501, which then loads
        // the post's text.
        assertEquals(501, next.getIntExtra("action_id", -1));
        Activity details = start(next);
        assertTrue(waitUntil(() -> texts(details).contains("Who else is learning the letters this week?")));
    }

    // 7. Open a study card from the timeline, and start the next section from its card.
    @Test
    public void opensStudyCardsFromTheTimeline() {
        openHome();
        card("And Ү?").findViewById(R.id.studyCardOverlayView).performClick();
        // Both the study-card row and a comment under it lead to card 1101 of section 111, flagged
        // as coming from a timeline comment.
        assertPrepareStudyCard(111, 1101, true, StudyCardActivityNeo.class);

        card("Thanks, that helps.").findViewById(R.id.cardCommentText).performClick();
        assertPrepareStudyCard(111, 1101, true, StudyCardActivityNeo.class);

        // The next section's card: the first card not yet cleared, 1104 in section 111
        card("Start studying").findViewById(R.id.cardOverlayView).performClick();
        // This card is not flagged as coming from a comment, and its kind opens the fill-blank
        // screen.
        assertPrepareStudyCard(111, 1104, false, _025_ScFillBlankNeo.class);
    }

    /** The app prepares the card, then opens the study screen of its kind. */
    void assertPrepareStudyCard(int sectionId, int cardId, boolean fromCardComment, Class<?> studyScreen) {
        Intent next = nextIntent();
        assertEquals(PrepareStudyCard.class.getName(), next.getComponent().getClassName());
        // The data for PrepareStudyCard is read from the application's saved state, not from the
        // intent's extras.
        android.os.Bundle state = ((G3Application) app()).getSavedState();
        assertEquals(sectionId, state.getInt("section_id"));
        assertEquals(cardId, ((Card) state.getSerializable("studycard")).id);
        assertEquals(fromCardComment, state.getBoolean("is_from_timeline_on_click_card_comment"));
        // Starting PrepareStudyCard must start the study screen of the card's kind; it is then
        // finished.
        Activity prepare = start(next);
        assertEquals(studyScreen.getName(), nextIntent().getComponent().getClassName());
        prepare.finish();
    }

    // 8. Badge, points and review cards open my page on their tab.
    @Test
    public void badgePointsAndReviewCardsOpenMyPageTabs() {
        openHome();
        // Each card opens my page (pager page 1) on its own inner tab: 1, 2 and 4, paired by
        // index. Switching back to home readies the next click.
        String[] cards = {"First post", "Points on 2024/05/02", "Review 1 cards"};
        int[] tabs = {1, 2, 4};
        for (int i = 0; i < cards.length; i++) {
            card(cards[i]).findViewById(R.id.cardOverlayView).performClick();
            settle(300);
            assertEquals(1, home.pager.getCurrentItem());
            assertEquals(tabs[i], home.myPageFragment.tabs.viewPager.getCurrentItem());
            home.tabBar.homeTab.performClick();
        }
        // None of these cards starts an activity or logs out.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(home.isFinishing());
        assertTrue(prefs().contains("api_token"));
    }

    // 9. The learning-menu button and each of its actions.
    @Test
    public void learningMenuOpensAndCloses() {
        openHome();
        StartStudyFAB menu = home.homeFragment.startStudyFab;
        home.findViewById(R.id.openStudyFAB).performClick();
        // Opening the menu shows the child buttons, and their labels appear after a delay, hence
        // the wait.
        assertTrue(menu.isChildFabVisible());
        assertTrue(waitUntil(() -> texts(home).containsAll(List.of("Continue", "Course list"))));
        home.findViewById(R.id.closeChildFABView).performClick();
        assertFalse(menu.isChildFabVisible());

        // Back closes the menu first, and leaves home only then
        home.findViewById(R.id.openStudyFAB).performClick();
        // The first back only closes the menu; the second finishes home.
        home.onBackPressed();
        assertFalse(menu.isChildFabVisible());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void learningMenuContinuesWithTheNextLearning() throws Exception {
        openHome();
        continueStudy();
        Intent next = nextIntent();
        assertEquals(PrepareStudyCard.class.getName(), next.getComponent().getClassName());
        android.os.Bundle state = ((G3Application) app()).getSavedState();
        // "Continue" leads to card 1104 of section 111 in course 1, and the loading dialog must
        // close afterwards.
        assertEquals(1104, state.getInt("studycard_id"));
        assertEquals(111, state.getInt("section_id"));
        assertEquals(1, state.getInt("course_id"));
        assertTrue(waitUntil(() -> dialogOf(home) == null));

        // The sections before the chapter test done: the test set's first card, via the course
        for (int section : new int[] {111, 112, 121})
            support.request("POST", "api/v1/players/1/sections/" + section + "/complete/", "{}", token);
        // With 111, 112 and 121 complete, "Continue" leads to card 2201 of the test set, section
        // 122.
        continueStudy();
        next = nextIntent();
        assertEquals(PrepareStudyCard.class.getName(), next.getComponent().getClassName());
        state = ((G3Application) app()).getSavedState();
        assertEquals(2201, state.getInt("studycard_id"));
        assertEquals(122, ((app.courses.model.Section) state.getSerializable("section")).id);
        assertTrue(waitUntil(() -> dialogOf(home) == null));

        // Nothing left to learn: the course list
        for (int section : new int[] {122, 211})
            support.request("POST", "api/v1/players/1/sections/" + section + "/complete/", "{}", token);
        // With every section complete, "Continue" opens the course list.
        continueStudy();
        assertEquals(_014_CourseParentNeo.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(waitUntil(() -> dialogOf(home) == null));

        home.findViewById(R.id.openStudyFAB).performClick();
        home.findViewById(R.id.courseListFAB).performClick();
        assertEquals(_014_CourseParentNeo.class.getName(), nextIntent().getComponent().getClassName());
        // The course-list button also closes the menu.
        assertFalse(home.homeFragment.startStudyFab.isChildFabVisible());
    }

    void continueStudy() {
        home.findViewById(R.id.openStudyFAB).performClick();
        // Waits for the continue button to be shown before clicking, since it is not shown at once
        // after the menu opens.
        assertTrue(waitUntil(() -> home.findViewById(R.id.studyContinueFAB).isShown()));
        home.findViewById(R.id.studyContinueFAB).performClick();
    }

    @Test
    public void learningMenuErrors() {
        openHome();
        support.server.setMaintenance(true);
        continueStudy();
        // A maintenance error, a 403 and a 401 each reach "Continue" in turn; the first two leave
        // the loading dialog closed, and the last logs out.
        assertTrue(snackbarShows(home, MAINTENANCE));
        assertTrue(waitUntil(() -> dialogOf(home) == null));

        support.server.setMaintenance(false);
        prefs().edit().putInt("player_id", 2).commit(); // not this token's player: 403
        continueStudy();
        assertTrue(snackbarShows(home, FAILED));
        assertTrue(waitUntil(() -> dialogOf(home) == null));

        prefs().edit().putInt("player_id", 1).putString("api_token", "no-longer-valid").commit();
        continueStudy();
        assertLoggedOutWithMessage();
    }

    // 12. The notifications tab: its list, and opening a notice.
    @Test
    public void notificationsListAndOpenANotice() {
        openHome();
        home.tabBar.notificationTab.performClick();
        RecyclerView list = home.notificationFragment.recyclerView;
        // The first three notices have no items pending, so the list settles at three rows.
        assertTrue(waitUntil(() -> list.getChildCount() == 3));
        assertEquals(List.of("Boldoo", "Boldoo replied to your comment."), texts(list.getChildAt(0)));
        assertEquals(List.of("Oyuna (teacher)", "New course: Fractions, grade 5."), texts(list.getChildAt(1)));
        View important = list.getChildAt(2);
        // The third row is important: it shows the mark, hides the transition indicator, and
        // opening it starts nothing.
        assertEquals(View.VISIBLE, important.findViewById(R.id.importantMark).getVisibility());
        assertEquals(View.GONE, important.findViewById(R.id.transitionIndicator).getVisibility());

        list.getChildAt(0).performClick();
        Intent next = nextIntent();
        assertEquals(HomeCardDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(501, next.getIntExtra("action_id", -1));

        // The teacher's notice opens course 2's page.
        list.getChildAt(1).performClick();
        next = nextIntent();
        assertEquals(_015_InCourse.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("course_id", -1));

        important.performClick();
        settle(300);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void notificationsLoadTheNextPageOnScroll() throws Exception {
        String bold = support.saveLogin("bold", "bold-pass22").get("token").getAsString();
        // Ten comments by the second player on post 502, so the notifications' first page holds 10
        // rows.
        for (int i = 1; i <= 10; i++)
            support.request("POST", "api/v1/players/2/actions/502/comments/", "{\"text\": \"Nice " + i + "\"}", bold);
        prefs().edit().putInt("player_id", 1).putString("api_token", token).commit();
        openHome();
        home.tabBar.notificationTab.performClick();
        RecyclerView list = home.notificationFragment.recyclerView;
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals(10, list.getAdapter().getItemCount());
        // Home comes back to the front (the list loads again), then the user scrolls down
        controller.pause().stop().restart().start().resume();
        settle(1000);
        list.scrollToPosition(9);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() > 10));
        settle(1000);
        assertEquals(13, home.notificationFragment.notifications.size());
        assertEquals(13, list.getAdapter().getItemCount());

        // the teacher's notice at the end opens nothing, though its row was another's that opened a post
        list.scrollToPosition(12);
        settle(300);
        // Earlier started activities are cleared, so the null check sees only what this click
        // starts.
        shadowOf(app()).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        settle(300);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void notificationsSayNothingOfMaintenance() {
        openHome();
        support.server.setMaintenance(true);
        home.tabBar.notificationTab.performClick();
        // Under maintenance the loading view hides with no snackbar and no rows.
        assertTrue(waitUntil(() -> home.notificationFragment.loadingView.getVisibility() == View.GONE));
        settle(300);
        assertEquals(List.of(), snackbars(home));
        assertEquals(0, home.notificationFragment.recyclerView.getChildCount());
    }

    @Test
    public void notificationsFailing() {
        openHome();
        // A 403 shows the failure message and leaves the list empty.
        prefs().edit().putInt("player_id", 2).commit(); // not this token's player: 403
        home.tabBar.notificationTab.performClick();
        assertTrue(snackbarShows(home, FAILED));
        assertEquals(0, home.notificationFragment.recyclerView.getChildCount());
    }

    // 11. The update check against the version file.
    @Test
    public void asksToUpdateWhenTheVersionFileIsNewer() {
        support.server.setAppVersion("1.1");
        openHome();
        Dialog[] dialog = new Dialog[1];
        // The dialog is captured inside the wait so its message and button can be used after it.
        assertTrue(waitUntil(() -> (dialog[0] = dialogOf(home)) != null));
        assertEquals("A new version is available. Please update the app.",
                ((TextView) dialog[0].findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog[0]).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the prompt opens the app's store page with ACTION_VIEW.
        Intent market = nextIntent();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=mn.bagshiintuslah800.bagshiin_tuslah", market.getDataString());
    }

    @Test
    public void asksToUpdateForANewerVersionWithASuffix() {
        // A suffix after the version number still counts as newer and prompts.
        support.server.setAppVersion("1.1-beta");
        openHome();
        assertTrue(waitUntil(() -> dialogOf(home) != null));
    }

    @Test
    public void noUpdatePromptForTheSameVersion() {
        openHome();
        // Without setAppVersion, home waits 1000 ms and must show no prompt.
        settle(1000);
        assertNull(dialogOf(home));
    }

    // 13. The overflow menu.
    @Test
    public void overflowMenuActions() {
        openHome();
        home.tabBar.overflowMenu.performClick();
        // The overflow menu shows Settings first; each action is fired by its id from the same
        // menu.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        assertEquals("Settings", menu.getMenu().getItem(0).getTitle().toString());

        menu.getMenu().performIdentifierAction(R.id.menu_help, 0);
        Intent help = nextIntent();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens the server's help page with ACTION_VIEW.
        assertEquals(support.server.url + "app/help", help.getDataString());

        menu.getMenu().performIdentifierAction(R.id.menu_contactTheAdministrator, 0);
        Intent mail = nextIntent();
        // Contacting the administrator builds a mail intent with a fixed subject.
        assertEquals("mailto:admin@school.invalid", mail.getDataString());
        assertEquals("Question about the app", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(_011_SettingsEditProfileNeo.class.getName(), nextIntent().getComponent().getClassName());

        menu.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        Intent next = nextIntent();
        assertEquals(_000_Login.class.getName(), next.getComponent().getClassName());
        // Logout removes the stored token, opens the login screen, and finishes home.
        assertFalse(prefs().contains("api_token"));
        assertTrue(home.isFinishing());
    }
}
