/*
 * Drives the login screen's forgot-password dialog against the server that each test starts, then
 * checks what the user sees and what the server did. setUp starts the server before launching the
 * program, so the first activity taken with nextActivity is the login screen; tearDown stops the
 * server after each test. askForReset is the shared path: tap the link, find the dialog fragment
 * by its tag, fill in the address, send, and confirm that the dialog closed. One test follows a
 * granted reset through to a login with the mailed password, and the other checks two refusal
 * messages and an empty outbox.
 */
package app.start;

import static app.testing.AppTestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.EditText;

import app.home.ResourceIds;
import app.parser.AppUtils;
import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ask for a password reset by mail, from the login screen's "Forgot your password?". */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own support and
     * server.
     */
    private final AppTestSupport support = new AppTestSupport();
    private Activity login;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        StartSupport.launch();
        // With nothing saved, the launcher routes to the login screen (StartTest checks this), so
        // the next activity is the login screen.
        login = nextActivity();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /** Taps "Forgot your password?", types the address into the dialog and taps send. */
    private void askForReset(String email) {
        StartSupport.tap(login, ResourceIds.forgetPasswordText);
        // The dialog is found by its fragment tag; if the tap did not open it, the lookup gives
        // null and the next line fails.
        DialogFragment fragment = (DialogFragment) login.getFragmentManager().findFragmentByTag("password_forget_dialog");
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(ResourceIds.passwordForgetEdit)).setText(email);
        dialog.findViewById(ResourceIds.passwordForgetSendButton).performClick();
        // Lets the send click's work run for 50 ms before the dialog's state is read.
        AppTestSupport.settle(50);
        // Sending closes the dialog whether the server grants or refuses the reset, which
        // refusedResetSaysWhy relies on.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resetMailsATemporaryPassword() throws Exception {
        askForReset("saraa@school.invalid");

        assertTrue(StartSupport.snackbarShows(login, "A password reset mail has been sent."));
        // Index 0 is the first mail the server recorded, here the only reset that was asked for.
        String mail = support.server.outbox.get(0);
        assertTrue(mail, mail.startsWith("saraa@school.invalid: your temporary password is "));
        // the mailed password now logs in, and the server asks for a new one
        JsonObject body = new JsonObject();
        body.addProperty("username", "saraa");
        // The temporary password is the last space-separated word of the mail, so "...password is
        // abc123" gives "abc123", which is passed through AppUtils.encryptPassword before the
        // login request.
        body.addProperty("password", AppUtils.encryptPassword(mail.substring(mail.lastIndexOf(' ') + 1)));
        JsonObject answer = support.request("POST", "api/v1/auth/login/", body.toString(), null);
        assertNotNull(answer.get("token"));
        // This flag is what sends the app to the password update screen, as PasswordUpdateTest and
        // StartTest show.
        assertTrue(answer.get("password_change_required").getAsBoolean());
    }

    @Test
    public void refusedResetSaysWhy() {
        askForReset("nobody@school.invalid");
        assertTrue(StartSupport.snackbarShows(login, "No account uses this e-mail address."));

        // Maintenance is turned on only after the first refusal, so the first message comes from
        // the unknown address alone.
        support.server.setMaintenance(true);
        askForReset("saraa@school.invalid");
        assertTrue(StartSupport.snackbarShows(login, "The server is under maintenance. Please try again later."));
        // Neither refused request put a mail in the outbox.
        assertEquals(0, support.server.outbox.size());
    }
}
