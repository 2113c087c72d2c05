/*
 * Robolectric tests that open media cards and text cards through a shared StudyCards helper, then
 * check what each card's player or web view did. Each test opens a card with cards.open and then
 * calls settle, so the card is inspected only after its queued work has run. The video and audio
 * tests also call the players' error callbacks directly to check what is shown on failure. The
 * overlays helper reads the windows held by the shadow window manager, which lets the image test
 * find and count the views added over the card.
 */
package app.study;

import static app.study.StudyCards.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import app.testing.AppTestSupport;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import obrirex.castalia.com.obrirex.customparts.G3AudioPlayerNeo;
import obrirex.castalia.com.obrirex.customparts.G3VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import touch.view.SwipeView;

/** Media on a card (video, YouTube, html, audio); links and images in the card text. */
@RunWith(RobolectricTestRunner.class)
public class CardMediaTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own StudyCards.
     */
    final StudyCards cards = new StudyCards();

    @Before
    public void setUp() throws Exception {
        // Has to run before any cards.open call, and every test here depends on it.
        cards.start();
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed.
        cards.support.stopServer();
    }

    /**
     * A video card loads its URL with the section's media cookie behind a spinner (the
     * stand-in has no file: the player's 404 is told); a YouTube card cues its video in the
     * player; an html card shows its page.
     */
    @Test
    public void videoYoutubeAndHtmlCards() throws Exception {
        Activity card = cards.open(1, 1102);
        settle();
        G3VideoPlayer player = card.findViewById(R.id.scVideoPlayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The expected URL is the server's base URL plus the media path, so the check holds
        // whatever address the server got.
        assertEquals(cards.support.server.url + "media/alphabet.mp4", player.videoView.videoUri.toString());
        // The first cookie handed to the video view has to be the section's media cookie,
        // mov_session.
        assertEquals("mov_session", player.videoView.cookies.get(0).getName());
        assertEquals(View.VISIBLE, player.loadingProgress.getVisibility());
        // Calls the error callback with what = MEDIA_ERROR_UNKNOWN and extra = MEDIA_ERROR_IO; the
        // toast then joins both names as error_unknown(error_io).
        player.videoView.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("error_unknown(error_io)", ShadowToast.getTextOfLatestToast());
        // The spinner has to hide once an error is handled, not only after a successful load.
        assertEquals(View.GONE, player.loadingProgress.getVisibility());

        // Registers a YouTube package with the shadow package manager before card 1205 opens, so
        // the card finds YouTube installed when it sets up its player.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        shadowOf(AppTestSupport.app().getPackageManager()).installPackage(youtube);
        card = cards.open(1, 1205);
        settle();
        player = card.findViewById(R.id.scVideoPlayer);
        assertNotNull(player.playbackController.player);
        assertEquals("gr33tSong01", player.playbackController.videoId);
        // Once the video is cued, the thumbnail is hidden.
        assertEquals(View.GONE, player.thumbnail.getVisibility());

        card = cards.open(1, 1204);
        settle();
        player = card.findViewById(R.id.scVideoPlayer);
        assertEquals(View.VISIBLE, player.webView.getVisibility());
        assertTrue(player.webView.getSettings().getJavaScriptEnabled());
        // getLastLoadData only records loadData calls, so this also shows that the html page
        // reached the web view through loadData.
        assertTrue(shadowOf(player.webView).getLastLoadData().data.contains("A <b>ger</b> is a round felt tent."));
    }

    /** An audio card streams its URL with the controls off until it is ready; a failure is told. */
    @Test
    public void audioCard() throws Exception {
        Activity card = cards.open(1, 1201);
        settle();
        G3AudioPlayerNeo audio = card.findViewById(R.id.scAudioPlayer);
        assertEquals(View.VISIBLE, audio.getVisibility());
        // The play control stays disabled while the media player has not reported that it is
        // ready.
        assertFalse(card.findViewById(R.id.audioPlayImage).isEnabled());
        MediaPlayer media = audio.getMediaPlayer();
        // DataSource.toDataSource builds the same key that the shadow player stores, so equality
        // shows the stream URL was set with this activity as context.
        assertEquals(DataSource.toDataSource(card, Uri.parse(cards.support.server.url + "media/greetings.mp3")), shadowOf(media).getDataSource());
        shadowOf(media).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("error_unknown(error_io)", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A link in the card text opens in the in-app browser, one at a time; a tapped image
     * opens zoomable over the card, and Back takes it away.
     */
    @Test
    public void linkAndImageInCardText() throws Exception {
        Activity card = cards.open(1, 1101);
        settle();
        WebView body = card.findViewById(R.id.textHTMLBody);
        String help = cards.support.server.url + "app/help";
        // A true result means the body web view does not load the link itself; the card takes it
        // over.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, help));
        settle();
        DialogFragment browser = (DialogFragment) card.getFragmentManager().findFragmentByTag("browser");
        WebView page = browser.getDialog().findViewById(R.id.g3browser_webview);
        assertEquals(help, shadowOf(page).getLastLoadedUrl());
        // A second link while the browser is open is ignored: the page keeps the first URL, and
        // only one fragment exists.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, help + "?again");
        settle();
        assertEquals(help, shadowOf(page).getLastLoadedUrl());
        assertEquals(1, card.getFragmentManager().getFragments().size());
        // Dismissing the browser means the image step starts with no dialog open.
        browser.getDialog().dismiss();
        settle();

        String image = cards.support.server.url + "media/alphabet.png";
        // The hit-test result tells the card's touch handling that the touched spot is an image at
        // this URL.
        shadowOf(body).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at the same point make a tap.
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        WindowManager windows = (WindowManager) card.getSystemService(Context.WINDOW_SERVICE);
        // Yields null if no SwipeView window was added, and the test then fails on the next line.
        SwipeView zoom = (SwipeView) overlays(windows).stream().filter(v -> v instanceof SwipeView).findFirst().orElse(null);
        assertEquals(image, zoom.url);
        // the server's picture (120 x 80) arrives, not the 64 x 64 stand-in of a failed load
        assertTrue(AppTestSupport.waitUntil(() -> zoom.getDrawable() != null));
        assertEquals(120, zoom.getDrawable().getIntrinsicWidth());
        // The zoom view is added as an application window over the card.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ((WindowManager.LayoutParams) zoom.getLayoutParams()).type);
        // Two ImageView windows are counted: the zoom view and one more ImageView overlay.
        assertEquals(2, overlays(windows).size());
        card.onBackPressed();
        // Removing the overlays needs time to pass, so the clock runs while the test waits, with a
        // limit of 3000.
        StudyCards.withClockRunning(() -> AppTestSupport.waitUntil(() -> overlays(windows).isEmpty(), 3000));
        assertTrue(overlays(windows).isEmpty());
        // Back is used up by the zoom overlay, so the card itself is not finishing.
        assertFalse(card.isFinishing());
    }

    /** Windows added over the card's own. */
    static java.util.List<View> overlays(WindowManager windows) {
        // Copies the shadow's list into a new ArrayList, so removeIf does not touch the window
        // manager's own list.
        java.util.List<View> out = new java.util.ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews());
        // Drops every window that is not an ImageView, such as the card's own decor view;
        // SwipeView windows survive this filter.
        out.removeIf(v -> !(v instanceof android.widget.ImageView));
        return out;
    }
}
