/*
 * Covers four dialogs reached from different screens, with StudyCards as a fixture that starts the
 * server and can open a learning card or hand off a section. The browser tests collect the links
 * from the card's HTML and pass each one to the card WebView's client as a tap. BrowserDialog,
 * LicensesDialog, BadgeDetailDialog and the error dialog are each found by fragment tag after
 * settle. setUp starts the server through cards.start() and tearDown stops it through
 * cards.support.
 */
package app.social;

import static app.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import app.study.StudyCards;
import app.ui.BadgeDetailDialog;
import app.ui.BrowserDialog;
import app.ui.LicensesDialog;

import com.google.android.material.tabs.TabLayout;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex._011_SettingsEditProfileNeo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The in-app browser, the licences page, a badge's details, the error dialog. As saraa. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    final StudyCards cards = new StudyCards();

    @Before
    public void setUp() throws Exception {
        cards.start();
    }

    @After
    public void tearDown() {
        cards.support.stopServer();
    }

    /**
     * A link in a learning card's text opens the in-app browser on that page; ⋮ opens it in the
     * phone's browser; BACK closes it, and then a PDF link opens through the PDF viewer; X closes.
     */
    @Test
    public void inAppBrowser() throws Exception {
        // Opens card 3101 of section 2, whose body this test expects to hold exactly two links;
        // settle lets the card load.
        Activity card = cards.open(2, 3101);
        StudyCards.settle();
        WebView body = card.findViewById(R.id.textHTMLBody);
        // Links are read from the HTML the WebView was given, in document order: the page first,
        // then the same path with .pdf.
        List<String> links = links(shadowOf(body).getLastLoadDataWithBaseURL().data);
        String page = cards.support.server.url + "app/fractions", pdf = page + ".pdf";
        assertEquals(List.of(page, pdf), links);

        BrowserDialog browser = tapLink(card, body, page);
        assertEquals(page, shadowOf(browser.webView).getLastLoadedUrl());
        // The ⋮ menu's open-in-browser item hands the page URL to the system as an ACTION_VIEW
        // start from the card.
        browser.overflowMenu.performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_open_in_external_browser));
        Intent view = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getDataString());

        // BACK arrives as a key-up event on the dialog; afterwards the fragment must no longer be
        // added.
        browser.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(200);
        assertFalse(browser.isAdded());

        browser = tapLink(card, body, pdf);
        // A .pdf link is not loaded directly: the browser loads a document viewer address with the
        // PDF's URL appended as its url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + pdf, shadowOf(browser.webView).getLastLoadedUrl());
        long t = SystemClock.uptimeMillis();
        // The X is driven by a touch-down event dispatched at (1,1) inside the view.
        browser.getDialog().findViewById(R.id.g3browser_headerCrossImage)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(200);
        assertFalse(browser.isAdded());
        // A third open after both closes shows that a new browser can still be added.
        assertNotNull(tapLink(card, body, page));
    }

    /** The settings screen's licences row shows the licences page from the app's assets. */
    @Test
    public void licences() throws Exception {
        Activity settings = start(new Intent(app(), _011_SettingsEditProfileNeo.class));
        settings.findViewById(R.id.relativeLayoutOpenSourceLicenses).performClick();
        settle(200);
        LicensesDialog licences = (LicensesDialog) settings.getFragmentManager().findFragmentByTag("license_dialog");
        assertEquals("file:///android_asset/lisences.html", shadowOf(licences.licensesWebView).getLastLoadedUrl());
        // open throws if the asset is missing, so this checks that the page ships with the app.
        app().getAssets().open("lisences.html").close();
    }

    /**
     * My page's badge tab: a badge earned shows its date and message, a locked one neither; X
     * closes the details.
     */
    @Test
    public void badgeDetails() throws Exception {
        Activity home = start(new Intent(app(), G3HomeActivity.class));
        settle(500);
        home.findViewById(R.id.mypageTab).performClick();
        settle(500);
        TabLayout tabs = home.findViewById(R.id.myPageTabLayout);
        // My page's second tab, index 1, holds the badge grid, and the test waits for its three
        // cells.
        tabs.getTabAt(1).view.performClick();
        GridView grid = home.findViewById(R.id.badgeGridView);
        waitUntil(() -> grid.getChildCount() == 3);

        BadgeDetailDialog badge = openBadge(home, grid, "First post");
        // An earned badge shows name, date, message and condition in this order; a locked one
        // shows only name and condition.
        assertEquals(List.of("First post", "Earned on 2024/05/02", "You posted on the timeline!", "Post once on the timeline."),
                texts(badge.getDialog().getWindow().getDecorView()));
        badge.closeIcon.performClick();
        settle(200);
        assertFalse(badge.isAdded());

        badge = openBadge(home, grid, "Sharp mind");
        assertEquals(List.of("Sharp mind", "Answer a question right."), texts(badge.getDialog().getWindow().getDecorView()));
    }

    static BadgeDetailDialog openBadge(Activity home, GridView grid, String name) {
        // Clicks each cell whose texts contain the name, so badges are found by text rather than
        // by position.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (texts(grid.getChildAt(i)).contains(name)) grid.getChildAt(i).performClick();
        settle(200);
        BadgeDetailDialog badge = (BadgeDetailDialog) home.getFragmentManager().findFragmentByTag("badge_detail_dialog");
        assertNotNull(badge);
        return badge;
    }

    /**
     * The error dialog, as opening a section shows it when the server can't be reached: it says
     * an error occurred, BACK doesn't close it, its button closes the dialog and the screen.
     */
    @Test
    public void errorDialog() throws Exception {
        // The section is handed off while the server is up, then the server is stopped so that
        // PrepareStudyCard's load has nothing to reach.
        cards.handOff(1, 1101);
        cards.support.stopServer();
        PrepareStudyCard loading = (PrepareStudyCard) start(new Intent(app(), PrepareStudyCard.class));
        waitUntil(() -> loading.getFragmentManager().findFragmentByTag("ErrorDialog") != null);
        DialogFragment error = (DialogFragment) loading.getFragmentManager().findFragmentByTag("ErrorDialog");
        settle(200);
        View window = error.getDialog().getWindow().getDecorView();
        assertEquals(List.of(loading.getString(R.string.err_errorHasOccurred), loading.getString(R.string.ios_ok)), texts(window));
        // BACK must leave both the dialog and the loading screen open; only the dialog's button
        // closes them.
        error.getDialog().onBackPressed();
        settle(200);
        assertTrue(error.getDialog().isShowing());
        assertFalse(loading.isFinishing());
        window.findViewById(R.id.g3ErrorDialogButton).performClick();
        assertFalse(error.getDialog() != null && error.getDialog().isShowing());
        assertTrue(loading.isFinishing());
    }

    /** A tap on a link of the card's text, as the WebView hands it to the card's client. */
    static BrowserDialog tapLink(Activity card, WebView body, String url) {
        // Calls shouldOverrideUrlLoading as the WebView would for a tapped link; true means the
        // card handled the URL itself, here by adding the "browser" fragment.
        WebViewClient client = shadowOf(body).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(body, url));
        settle(200);
        BrowserDialog browser = (BrowserDialog) card.getFragmentManager().findFragmentByTag("browser");
        assertNotNull(browser);
        return browser;
    }

    static List<String> links(String html) {
        List<String> out = new ArrayList<>();
        // Matches double-quoted href values only: for href="x" it adds x, while single-quoted or
        // unquoted values are skipped.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) out.add(m.group(1));
        return out;
    }
}
