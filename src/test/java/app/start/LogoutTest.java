package app.start;

import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._000_Login;
import obrirex.castalia.com.obrirex._011_SettingsEditProfileNeo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log out from the menu, and log in again in the same run. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private final AppTestSupport support = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        support.startServer();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /**
     * The last screen the app opened once it has settled. The new home's own loads race the
     * logout: one that finds the login already cleared answers 401, which logs out once more.
     */
    private static Activity lastStarted() {
        AppTestSupport.settle(3000);
        Intent last = null;
        for (Intent i; (i = shadowOf(AppTestSupport.app()).getNextStartedActivity()) != null; ) last = i;
        return AppTestSupport.start(last);
    }

    private String deviceToken() throws Exception {
        return support.request("GET", "api/v1/players/1/device_notice_settings/", null,
                prefs().getString("api_token", null)).get("device_token").getAsString();
    }

    @Test
    public void logoutFromTheSettingsMenuThenLoginAgain() throws Exception {
        support.saveLogin("saraa", "saraa-pass1");
        StartSupport.launch();
        Activity home = nextActivity();
        assertEquals(G3HomeActivity.class, home.getClass());
        String firstToken = deviceToken();

        StartSupport.pick(home, ResourceIds.menu_settings);
        Activity settings = nextActivity();
        assertEquals(_011_SettingsEditProfileNeo.class, settings.getClass());
        AppTestSupport.settle(500);
        StartSupport.pick(settings, ResourceIds.menu_logout);

        // home, which logs out as it resumes
        assertEquals(G3HomeActivity.class, nextActivity().getClass());
        Activity login = lastStarted();
        assertEquals(_000_Login.class, login.getClass());
        assertEquals(-1, prefs().getInt("player_id", -1));
        assertEquals("", prefs().getString("api_token", ""));

        StartSupport.type(login, ResourceIds.goocusIdEditText, "saraa");
        StartSupport.type(login, ResourceIds.passwordEditText, "saraa-pass1");
        StartSupport.tap(login, ResourceIds.loginText);
        Activity homeAgain = nextActivity();
        assertEquals(G3HomeActivity.class, homeAgain.getClass());
        AppTestSupport.settle(1000);

        // still logged in: home stays, and nothing else was opened
        assertFalse(homeAgain.isFinishing());
        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());
        assertEquals(1, prefs().getInt("player_id", -1));
        // the logout deleted the device's instance id; the new login registered its new token
        assertNotEquals(firstToken, deviceToken());
        assertEquals(prefs().getString("registration_id", null), deviceToken());
    }
}
