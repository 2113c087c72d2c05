/*
 * Registers a mail address through the mail screen and the code screen against a test server that
 * records sent mail in an outbox. setUp saves tuya's login and sets is_email_set_required, so
 * launching opens the mail screen first. sendCode moves to the code screen. mailedCode reads the
 * code from the outbox. verify types a code and, once the code screen has closed, handBack passes
 * its result to the mail screen by hand. The tests then check the next activity, snackbars, prefs
 * and the server's login answer.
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
import android.content.Intent;
import android.view.View;

import app.home.ResourceIds;
import app.parser.AppUtils;
import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._040_AuthorizationCodeVerification;
import obrirex.castalia.com.obrirex._040_MailAddressVerification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register a mail address (send the code, enter it, resend it), as the start asks for it. */
@RunWith(RobolectricTestRunner.class)
public class MailVerificationTest {
    private final AppTestSupport support = new AppTestSupport();
    private Activity mail;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        support.saveLogin("tuya", "tuya-pass333");
        // This flag is what makes the launch open the mail screen instead of home.
        prefs().edit().putBoolean("is_email_set_required", true).commit();
        StartSupport.launch();
        mail = nextActivity();
        assertEquals(_040_MailAddressVerification.class, mail.getClass());
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /** Types the address and taps send; returns the code screen the app opens. */
    private Activity sendCode(String email) {
        StartSupport.type(mail, ResourceIds.mailAddressInputText, email);
        StartSupport.tap(mail, ResourceIds.sendCode);
        Activity code = nextActivity();
        assertEquals(_040_AuthorizationCodeVerification.class, code.getClass());
        // The code screen receives the typed address as its "email" extra.
        assertEquals(email, code.getIntent().getStringExtra("email"));
        return code;
    }

    private String mailedCode(int index) {
        // index picks the mail in sending order: 0 is the first code and 1 the resent one.
        String text = support.server.outbox.get(index);
        assertTrue(text, text.startsWith("tuya@school.invalid: your verification code is "));
        // The code is the text after the last space of the mail.
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /** Types the code and taps verify; when the screen closes, hands its result back as Android does. */
    private void verify(Activity code, String value) {
        StartSupport.type(code, ResourceIds.authorizationCodeInputText, value);
        StartSupport.tap(code, ResourceIds.authorizationText);
        // waitUntil gives up after 3000 ms. A rejected code leaves the screen open, and then
        // handBack is skipped.
        AppTestSupport.waitUntil(code::isFinishing, 3000);
        if (code.isFinishing()) handBack(code);
    }

    /** Hands the closed code screen's result back to the mail screen, as Android does. */
    private void handBack(Activity code) {
        // Robolectric does not deliver results on its own, so the intent the mail screen started
        // for a result gets the code screen's result code and intent.
        Intent request = shadowOf(mail).getNextStartedActivityForResult().intent;
        shadowOf(mail).receiveResult(request, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
    }

    @Test
    public void mailAddressIsVerifiedWithTheMailedCode() throws Exception {
        Activity code = sendCode("tuya@school.invalid");
        verify(code, mailedCode(0));

        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // After the result reaches it, the mail screen opens home, finishes itself and clears the
        // flag.
        assertEquals(G3HomeActivity.class, nextActivity().getClass());
        assertTrue(mail.isFinishing());
        assertFalse(prefs().getBoolean("is_email_set_required", true));
        JsonObject body = new JsonObject();
        body.addProperty("username", "tuya@school.invalid");
        // Logs in with the new address as username, with the password encrypted by
        // AppUtils.encryptPassword, and the server answers that no mail address is required any
        // more.
        body.addProperty("password", AppUtils.encryptPassword("tuya-pass333"));
        JsonObject answer = support.request("POST", "api/v1/auth/login/", body.toString(), null);
        assertFalse(answer.get("is_email_set_required").getAsBoolean());
    }

    @Test
    public void wrongCodeThenResentCode() {
        Activity code = sendCode("tuya@school.invalid");
        // Picks a six-digit code that differs from the mailed one, so verification must fail.
        verify(code, "000000".equals(mailedCode(0)) ? "111111" : "000000");
        assertTrue(StartSupport.snackbarShows(code, "The code could not be verified."));
        assertEquals(View.VISIBLE, code.findViewById(ResourceIds.authorizationErrorText).getVisibility());
        assertFalse(code.isFinishing());

        StartSupport.tap(code, ResourceIds.reissueCodeText);
        assertTrue(StartSupport.snackbarShows(code, "The code has been sent."));
        // The resent code is the second mail in the outbox.
        verify(code, mailedCode(1));
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertEquals(G3HomeActivity.class, nextActivity().getClass());
    }

    @Test
    public void backFromTheCodeScreenStaysOnTheMailScreen() {
        Activity code = sendCode("tuya@school.invalid");
        code.onBackPressed();
        assertTrue(code.isFinishing());
        // The code screen's result reaches the mail screen, which opens nothing and stays.
        handBack(code);

        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());
        assertFalse(mail.isFinishing());
    }

    @Test
    public void refusedAddressOrCodeSaysWhy() {
        // Tapping send with no address is refused with a snackbar.
        StartSupport.tap(mail, ResourceIds.sendCode);
        assertTrue(StartSupport.snackbarShows(mail, "Please enter your mail address."));

        StartSupport.type(mail, ResourceIds.mailAddressInputText, "tuya-at-school");
        StartSupport.tap(mail, ResourceIds.sendCode);
        // An address without "@" fails at sending, and no code screen opens.
        assertTrue(StartSupport.snackbarShows(mail, "Failed to send the code."));

        Activity code = sendCode("tuya@school.invalid");
        StartSupport.tap(code, ResourceIds.authorizationText);
        assertTrue(StartSupport.snackbarShows(code, "Please enter the verification code."));

        // Maintenance starts after the code was sent, so only the verification request is refused,
        // and the code screen stays open.
        support.server.setMaintenance(true);
        verify(code, mailedCode(0));
        assertTrue(StartSupport.snackbarShows(code, "The server is under maintenance. Please try again later."));
        assertFalse(code.isFinishing());
    }
}
