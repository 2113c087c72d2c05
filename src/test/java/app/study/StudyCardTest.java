package app.study;

import static app.study.StudyCards.settle;
import static app.study.StudyCards.started;
import static app.study.StudyCards.tap;
import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.config.error.ConnectionFailedException;
import app.testing.AppTestSupport;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex.StudyCardActivityNeo;
import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex.customparts.PullToBackLayoutCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The study cards: open and read a card, move between cards, star it, its menus. */
@RunWith(RobolectricTestRunner.class)
public class StudyCardTest {
    final StudyCards cards = new StudyCards();

    @Before
    public void setUp() throws Exception {
        cards.start();
    }

    @After
    public void tearDown() {
        cards.support.stopServer();
    }

    /** A card of the course screen opens through PrepareStudyCard; its text shows; the stay is sent. */
    @Test
    public void openSectionCardAndReadIt() throws Exception {
        Activity screen = cards.open(1, 1101);
        settle();
        assertEquals(StudyCardActivityNeo.class, screen.getClass());
        assertTrue(texts(screen).containsAll(java.util.List.of("1 / 4", "35 letters")));
        WebView body = screen.findViewById(R.id.textHTMLBody);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Mongolian uses <b>35</b>"));
        assertTrue(cards.card(111, 1101).get("is_stay").getAsBoolean());
    }

    /** Errors: a 401 restarts home logged out; a 503 shows the error dialog, whose button closes the screen. */
    @Test
    public void openSectionErrors() throws Exception {
        cards.loseToken();
        PrepareStudyCard loading = cards.prepare(1, 1101);
        settle();
        assertEquals(G3HomeActivity.class.getName(), started(loading).getComponent().getClassName());
        assertTrue(loading.isFinishing());

        cards.login();
        cards.handOff(1, 1101);
        cards.maintenance(true);
        loading = (PrepareStudyCard) AppTestSupport.start(new Intent(AppTestSupport.app(), PrepareStudyCard.class));
        settle();
        DialogFragment error = (DialogFragment) loading.getFragmentManager().findFragmentByTag("ErrorDialog");
        assertNotNull(error);
        assertFalse(loading.isFinishing());
        error.getDialog().findViewById(R.id.g3ErrorDialogButton).performClick();
        assertTrue(loading.isFinishing());
        assertEquals(null, started(loading));

        // with no hand-off there is nothing to load: the screen closes
        cards.maintenance(false);
        ((G3Application) AppTestSupport.app()).clearSavedState();
        loading = (PrepareStudyCard) AppTestSupport.start(new Intent(AppTestSupport.app(), PrepareStudyCard.class));
        settle();
        assertTrue(loading.isFinishing());
        assertEquals(null, started(loading));
    }

    /** Next ends the card and opens the next one; Back and a pull open the previous one; X closes. */
    @Test
    public void nextPreviousAndClose() throws Exception {
        Activity first = cards.open(1, 1101);
        settle();
        tap(first, R.id.scFooterNextCardText);
        Activity second = nextActivity();
        assertTrue(first.isFinishing());
        assertEquals(2, cards.card(111, 1101).get("status").getAsInt());
        settle();
        assertTrue(texts(second).containsAll(java.util.List.of("2 / 4", "Say the letters")));

        second.onBackPressed();
        Activity previous = nextActivity();
        assertTrue(second.isFinishing());
        settle();
        assertTrue(texts(previous).contains("1 / 4"));

        tap(previous, R.id.scFooterNextCardText);
        second = nextActivity();
        settle();
        Activity pulled = second;
        Activity[] shown = new Activity[1];
        StudyCards.withClockRunning(() -> {
            pullDown(pulled.findViewById(R.id.scPullToBackLayout));
            shown[0] = nextActivity();
        });
        previous = shown[0];
        assertTrue(second.isFinishing());
        settle();
        ProgressBar loading = ((PullToBackLayoutCommon) pulled.findViewById(R.id.scPullToBackLayout)).progressBar;
        assertTrue(loading.isShown() && loading.getHeight() > 0);
        assertTrue(texts(previous).contains("1 / 4"));

        // on the first card Back and X only close it
        previous.onBackPressed();
        assertTrue(previous.isFinishing());
        assertEquals(null, started(previous));
        Activity again = cards.open(1, 1101);
        tap(again, R.id.scHeaderCrossImage);
        assertTrue(again.isFinishing());
        assertEquals(null, started(again));
    }

    /** Back skips an earlier card that has nothing to show (no modules), or only closes when none is left. */
    @Test
    public void backSkipsCardWithoutModules() throws Exception {
        StudyCardActivityNeo third = (StudyCardActivityNeo) cards.open(1, 1103);
        settle();
        third.getParameters().getSection().cards.get(1).modules = null;
        third.onBackPressed();
        Activity first = nextActivity();
        assertTrue(third.isFinishing());
        settle();
        assertTrue(texts(first).contains("1 / 4"));

        StudyCardActivityNeo second = (StudyCardActivityNeo) cards.open(1, 1102);
        settle();
        second.getParameters().getSection().cards.get(0).modules = null;
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(null, started(second));
    }

    /** A card opened from a card comment on the timeline sends its end when closed. */
    @Test
    public void closeCardOpenedFromTimeline() throws Exception {
        cards.handOffFromTimeline(1, 112, 1201);
        AppTestSupport.start(new Intent(AppTestSupport.app(), PrepareStudyCard.class));
        Activity card = nextActivity();
        settle();
        assertTrue(texts(card).containsAll(java.util.List.of("1 / 5", "Listen: greetings")));
        assertEquals(1, cards.card(112, 1201).get("status").getAsInt());
        tap(card, R.id.scHeaderCrossImage);
        settle();
        assertTrue(card.isFinishing());
        assertEquals(2, cards.card(112, 1201).get("status").getAsInt());
    }

    /**
     * Errors: Next at 503 keeps the card and says the server is under maintenance; another
     * failure says what failed; at 401 home restarts.
     */
    @Test
    public void nextErrors() throws Exception {
        Activity card = cards.open(1, 1101);
        settle();
        cards.maintenance(true);
        tap(card, R.id.scFooterNextCardText);
        settle();
        assertFalse(card.isFinishing());
        assertTrue(AppTestSupport.snackbars(card).contains(card.getString(R.string.msg_underMaintenance)));

        cards.maintenance(false);
        QuizCardTest.idleFor(4); // the snackbar's time is up
        cards.support.failing("api/v1/players/1/sections/111/cards/1101/end", 500);
        tap(card, R.id.scFooterNextCardText);
        settle();
        assertFalse(card.isFinishing());
        assertTrue(AppTestSupport.snackbars(card).contains(new ConnectionFailedException(card, 500).message));
        cards.support.failing("api/v1/players/1/sections/111/cards/1101/end", 0);

        cards.loseToken();
        tap(card, R.id.scFooterNextCardText);
        settle();
        assertEquals(G3HomeActivity.class.getName(), started(card).getComponent().getClassName());
    }

    /** The star clips the card and unclips it; a failed toggle says why and keeps the star as it was. */
    @Test
    public void starAndUnstar() throws Exception {
        Activity card = cards.open(1, 1102);
        settle();
        ImageView star = card.findViewById(R.id.scHeaderStarImage);
        assertEquals(R.drawable.ic_star_not_stared, shadowOf(star.getDrawable()).getCreatedFromResId());
        tap(card, R.id.scHeaderStarImage);
        settle();
        assertTrue(cards.card(111, 1102).get("is_clipped").getAsBoolean());
        assertEquals(R.drawable.ic_star_stared, shadowOf(star.getDrawable()).getCreatedFromResId());
        tap(card, R.id.scHeaderStarImage);
        settle();
        assertFalse(cards.card(111, 1102).get("is_clipped").getAsBoolean());
        assertEquals(R.drawable.ic_star_not_stared, shadowOf(star.getDrawable()).getCreatedFromResId());

        cards.maintenance(true);
        tap(card, R.id.scHeaderStarImage);
        settle();
        assertEquals(new ConnectionFailedException(card, 503).message, ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_not_stared, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /** The sign board lists home, course list and chapter list; a pick opens it and closes the card. */
    @Test
    public void signBoardMenu() throws Exception {
        Activity card = cards.open(1, 1101);
        settle();
        tap(card, R.id.scHeaderGotoIcon);
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, menu.getMenu().size());
        assertEquals("Chapter list", menu.getMenu().getItem(2).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        Intent chapters = started(card);
        assertEquals(_015_InCourse.class.getName(), chapters.getComponent().getClassName());
        assertEquals(1, chapters.getIntExtra("course_id", -1));
        assertTrue(card.isFinishing());

        // dismissing the menu lets the icon open it again
        card = cards.open(1, 1101);
        settle();
        tap(card, R.id.scHeaderGotoIcon);
        assertFalse(card.findViewById(R.id.scHeaderGotoIcon).isClickable());
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        assertTrue(card.findViewById(R.id.scHeaderGotoIcon).isClickable());
    }

    /** On a media card the contact text writes to the admin about this card. */
    @Test
    public void contactAdminAboutCard() throws Exception {
        String admin = cards.support.request("GET", "api/v1/players/1/other_functions", null, cards.token).get("admin_email").getAsString();
        app.prefs.SettingsKt.setAdminEmail(AppTestSupport.prefs(), admin);
        Activity card = cards.open(1, 1204);
        settle();
        tap(card, R.id.scFooterContactText);
        Intent mail = started(card);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:admin@school.invalid", mail.getDataString());
        assertEquals("Inquiry about card 1204", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // with no mail app on the device the tap opens nothing
        shadowOf(AppTestSupport.app()).checkActivities(true);
        tap(card, R.id.scFooterContactText);
        assertEquals(null, started(card));
        assertFalse(card.isFinishing());
    }

    /** A finger pulling the card body down by 300 px and letting go. */
    static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 130; y <= 400; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 200, 400, 0));
    }
}
