/*
 * Runs the program in web mode. setUp saves a login, sets isHybridEngine, launches, and waits
 * until the PWAActivity WebView has been asked to load the server's app/ page. The Robolectric
 * WebView does not fetch pages, so fetch requests the same URL with the cookies the app put in
 * CookieManager, and the HTML is kept in page. follow finds a link in that HTML by its ending and
 * loads it in the WebView, and the app's WebView client reacts to it. The tests check the cookies
 * and the page, the switch back to the native app, and logout.
 */
package app.start;

import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._000_Login;
import obrirex.castalia.com.obrirex.hibrid.PWAActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web (PWA) mode, its page with the login cookies, its logout and its switch back. */
@RunWith(RobolectricTestRunner.class)
public class WebModeTest {
    private final AppTestSupport support = new AppTestSupport();
    private Activity web;
    private WebView view;
    private String page;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        support.saveLogin("saraa", "saraa-pass1");
        prefs().edit().putBoolean("isHybridEngine", true).commit();
        StartSupport.launch();
        web = nextActivity();
        assertEquals(PWAActivity.class, web.getClass());
        view = web.findViewById(ResourceIds.mainView);
        String home = support.server.url + "app/";
        // Polls because the load is requested after the activity starts.
        assertTrue(AppTestSupport.waitUntil(() -> home.equals(shadowOf(view).getLastLoadedUrl())));
        page = fetch(home);
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /** The page as the WebView gets it: with the cookies the app set for the web URL. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends the cookies stored for this exact URL, so the page is signed in only if the app
        // set them for it.
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The user taps the page's link: the WebView loads it and tells its client when it is done. */
    private void follow(String linkEnd) {
        // linkEnd is placed into the pattern as it is, so its characters are read as regex syntax;
        // the first matching href is used.
        Matcher m = Pattern.compile("href=\"([^\"]*" + linkEnd + ")\"").matcher(page);
        assertTrue(page, m.find());
        // Must be set before loadUrl, so that this load fires the finished-page callbacks the app
        // acts on.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks(); // from now on, a load finishes
        view.loadUrl(m.group(1));
    }

    @Test
    public void pageIsSignedInThenSwitchesBackToTheApp() {
        String cookies = CookieManager.getInstance().getCookie(support.server.url + "app/");
        // The user id and the saved api_token are what sign the page in.
        assertTrue(cookies, cookies.contains("gooc_user_id=1"));
        assertTrue(cookies, cookies.contains("gooc_token=" + prefs().getString("api_token", null)));
        assertTrue(cookies, cookies.contains("gooc_hybrid="));
        assertTrue(page, page.contains("Signed in as Saraa Bat."));

        follow("switch-native-engine");

        assertEquals(G3HomeActivity.class, nextActivity().getClass());
        assertTrue(web.isFinishing());
        // The default is true, so this passes only if false was stored.
        assertFalse(prefs().getBoolean("isHybridEngine", true));
    }

    @Test
    public void pageLogsOut() {
        follow("logout");

        assertEquals(_000_Login.class, nextActivity().getClass());
        assertTrue(web.isFinishing());
        // -1 is the default, so the saved player_id must have been removed by the logout.
        assertEquals(-1, prefs().getInt("player_id", -1));
    }
}
