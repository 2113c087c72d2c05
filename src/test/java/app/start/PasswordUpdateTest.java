/*
 * Covers the screen for setting a new password, reached by logging in with an account that the
 * server marks as using a temporary password. setUp starts the server, launches the program, logs
 * in through the login screen and checks that the next activity is _039_PasswordUpdate, so every
 * test begins on that screen. submit fills both password fields and taps the control that sends
 * them. The tests check the granted path on to mail verification, three refusals with their
 * messages, and a 401 answer that logs the user out.
 */
package app.start;

import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.home.ResourceIds;
import app.parser.AppUtils;
import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._000_Login;
import obrirex.castalia.com.obrirex._039_PasswordUpdate;
import obrirex.castalia.com.obrirex._040_MailAddressVerification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Set a new password when the server requires it (tuya logs in with a temporary one). */
@RunWith(RobolectricTestRunner.class)
public class PasswordUpdateTest {
    private final AppTestSupport support = new AppTestSupport();
    private Activity update;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        StartSupport.launch();
        Activity login = nextActivity();
        // These credentials belong to an account that must change its password, so the login leads
        // to the update screen and not to home.
        StartSupport.type(login, ResourceIds.goocusIdEditText, "tuya");
        StartSupport.type(login, ResourceIds.passwordEditText, "tuya-pass333");
        StartSupport.tap(login, ResourceIds.loginText);
        update = nextActivity();
        assertEquals(_039_PasswordUpdate.class, update.getClass());
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    private void submit(String password, String again) {
        StartSupport.type(update, ResourceIds.newPasswordEditText, password);
        StartSupport.type(update, ResourceIds.newPasswordConfirmEditText, again);
        StartSupport.tap(update, ResourceIds.loginAndChangePasswordText);
    }

    @Test
    public void newPasswordIsSetThenMailIsAskedFor() throws Exception {
        // The notice about the temporary password and the length rule are already shown before
        // anything is typed.
        assertTrue(AppTestSupport.texts(update).contains("You are using a temporary password. Please set a new one."));
        assertTrue(AppTestSupport.texts(update).contains("Use at least 8 characters."));

        submit("tuya-new-4444", "tuya-new-4444");

        // After a granted update the mail address screen comes next, and the update screen
        // finishes itself so that Back does not return to it.
        assertEquals(_040_MailAddressVerification.class, nextActivity().getClass());
        assertTrue(update.isFinishing());
        // The default is true, so this passes only if the app stored false.
        assertFalse(prefs().getBoolean("password_change_required", true));
        JsonObject body = new JsonObject();
        body.addProperty("username", "tuya");
        // Logs in with the new password straight against the server, which proves the password was
        // stored there and the server's flag was cleared.
        body.addProperty("password", AppUtils.encryptPassword("tuya-new-4444"));
        JsonObject answer = support.request("POST", "api/v1/auth/login/", body.toString(), null);
        assertFalse(answer.get("password_change_required").getAsBoolean());
    }

    @Test
    public void refusedPasswordSaysWhy() {
        // Three refusals on the same screen, in order: a mismatch, an empty confirmation field,
        // and reuse of the current password.
        submit("tuya-new-4444", "tuya-new-5555");
        assertTrue(StartSupport.snackbarShows(update, "The passwords do not match."));

        submit("tuya-new-4444", "");
        assertTrue(StartSupport.snackbarShows(update, "「New password (again)」 is not entered."));

        submit("tuya-pass333", "tuya-pass333");
        assertTrue(StartSupport.snackbarShows(update, "Choose a password other than the current one."));
        // The send control stays enabled after a refusal, so the user can try again.
        assertTrue(update.findViewById(ResourceIds.loginAndChangePasswordText).isEnabled());
    }

    @Test
    public void unauthorizedUpdateLogsOutAndSaysWhy() {
        // the token no longer holds (the server answers 401)
        prefs().edit().putString("api_token", "0123456789abcdef").commit();
        // Because of the token replaced just above, this update request is refused.
        submit("tuya-new-4444", "tuya-new-4444");

        // The logout passes through home before the login screen, so the two nextActivity calls
        // must come in this order.
        assertEquals(G3HomeActivity.class, nextActivity().getClass());
        Activity login = nextActivity();
        assertEquals(_000_Login.class, login.getClass());
        assertTrue(StartSupport.snackbarShows(login, "This account is currently not available."));
        // -1 is the default, so this passes only if the saved player_id was removed.
        assertEquals(-1, prefs().getInt("player_id", -1));
    }
}
