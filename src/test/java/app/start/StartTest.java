/*
 * Checks where the launcher sends the user, based on what is saved before it starts. The first
 * test saves a login and checks that the start loads the player and keeps fields of the reply in
 * preferences before it opens home. The second runs the launcher several times in one test,
 * changing flags in preferences between runs, and each time checks only the next started intent
 * rather than the activity it builds.
 */
package app.start;

import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._000_Login;
import obrirex.castalia.com.obrirex._039_PasswordUpdate;
import obrirex.castalia.com.obrirex._040_MailAddressVerification;
import obrirex.castalia.com.obrirex.hibrid.PWAActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program starts and routes by the saved state. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppTestSupport support = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        support.startServer();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    @Test
    public void savedLoginLoadsThePlayerThenOpensHome() throws Exception {
        // With a login saved before launch, the launcher skips the login screen.
        support.saveLogin("bold", "bold-pass22");

        Activity launcher = StartSupport.launch();
        Activity home = nextActivity();

        assertEquals(G3HomeActivity.class, home.getClass());
        // The launcher finishes itself once it has routed.
        assertTrue(launcher.isFinishing());
        // what the player request brought, as the app keeps it
        assertEquals("Boldoo", prefs().getString("user_name", null));
        assertTrue(prefs().getBoolean("is_use_nickname", false));
        assertEquals("admin@school.invalid", prefs().getString("admin_email", null));
        // help_url is built from the running server's own address, so it changes with the server's
        // url.
        assertEquals(support.server.url + "app/help", prefs().getString("help_url", null));
    }

    @Test
    public void routesBySavedState() throws Exception {
        // nothing saved: the login screen, told to fetch the device token
        Activity launcher = StartSupport.launch();
        // Only the target of the next started intent is checked here; the login activity is not
        // built.
        Intent next = AppTestSupport.nextIntent();
        assertEquals(_000_Login.class.getName(), next.getComponent().getClassName());
        // With nothing saved, the login screen is asked to fetch the device token.
        assertTrue(next.getBooleanExtra("is_required_get_device_token", false));
        assertTrue(launcher.isFinishing());

        support.saveLogin("tuya", "tuya-pass333");
        // Both flags are set, and the password update screen wins, so the password check comes
        // before the mail check.
        prefs().edit().putBoolean("password_change_required", true).putBoolean("is_email_set_required", true).commit();
        StartSupport.launch();
        assertEquals(_039_PasswordUpdate.class.getName(), AppTestSupport.nextIntent().getComponent().getClassName());

        // Clearing only the password flag leaves mail still required, so mail verification comes
        // next.
        prefs().edit().putBoolean("password_change_required", false).commit();
        StartSupport.launch();
        assertEquals(_040_MailAddressVerification.class.getName(), AppTestSupport.nextIntent().getComponent().getClassName());

        // With both flags cleared and isHybridEngine set, the launcher opens the web screen
        // instead of home.
        prefs().edit().putBoolean("is_email_set_required", false).putBoolean("isHybridEngine", true).commit();
        launcher = StartSupport.launch();
        assertEquals(PWAActivity.class.getName(), AppTestSupport.nextIntent().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
