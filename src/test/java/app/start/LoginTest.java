/*
 * Logs in through the login screen against a test server that each test starts and stops. setUp
 * launches the app and requires the login activity to be the first screen opened. Each test types
 * into the fields and taps the login button through StartSupport, then checks the next activity,
 * the snackbar text and the stored preferences.
 */
package app.start;

import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._000_Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with login id and password, from the login screen the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppTestSupport support = new AppTestSupport();
    private Activity login;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        // The launcher opens the login screen, and nextActivity yields it.
        StartSupport.launch();
        login = nextActivity();
        assertEquals(_000_Login.class, login.getClass());
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    @Test
    public void loginOpensHome() {
        StartSupport.type(login, ResourceIds.goocusIdEditText, "saraa");
        StartSupport.type(login, ResourceIds.passwordEditText, "saraa-pass1");
        // A successful login starts home with is_from_login, finishes the login screen and stores
        // player id 1, a non-empty token, the login id and the user name.
        StartSupport.tap(login, ResourceIds.loginText);

        Activity home = nextActivity();
        assertEquals(G3HomeActivity.class, home.getClass());
        assertTrue(home.getIntent().getBooleanExtra("is_from_login", false));
        assertTrue(login.isFinishing());
        assertEquals(1, prefs().getInt("player_id", -1));
        assertFalse(prefs().getString("api_token", "").isEmpty());
        assertEquals("saraa", prefs().getString("login_id", null));
        assertEquals("Saraa Bat", prefs().getString("user_name", null));
    }

    @Test
    public void wrongInputSaysWhy() {
        StartSupport.type(login, ResourceIds.goocusIdEditText, "saraa");
        StartSupport.tap(login, ResourceIds.loginText);
        // A missing password is refused before any login is stored.
        assertTrue(StartSupport.snackbarShows(login, "Password is not entered."));

        StartSupport.type(login, ResourceIds.passwordEditText, "saraa-pass2");
        StartSupport.tap(login, ResourceIds.loginText);
        // With a wrong password no activity starts, and player_id keeps its default of -1.
        assertTrue(StartSupport.snackbarShows(login, "Unable to log in with provided credentials."));
        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());
        assertEquals(-1, prefs().getInt("player_id", -1));
    }

    @Test
    public void refusedLoginSaysWhy() {
        StartSupport.type(login, ResourceIds.goocusIdEditText, "temuujin");
        StartSupport.type(login, ResourceIds.passwordEditText, "temuujin-pass4");
        StartSupport.tap(login, ResourceIds.loginText);
        // An account the server refuses gets its own message.
        assertTrue(StartSupport.snackbarShows(login, "This account is currently not available."));

        // Under maintenance even valid credentials are refused, and no activity starts.
        support.server.setMaintenance(true);
        StartSupport.type(login, ResourceIds.goocusIdEditText, "saraa");
        StartSupport.type(login, ResourceIds.passwordEditText, "saraa-pass1");
        StartSupport.tap(login, ResourceIds.loginText);
        assertTrue(StartSupport.snackbarShows(login, "The server is under maintenance. Please try again later."));
        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());
    }
}
