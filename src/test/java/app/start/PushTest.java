/*
 * Checks device-token registration and push handling by passing Firebase messaging intents into
 * the app the way the library's broadcast processor does. Each test starts the server, and
 * tearDown also resets ShadowGoogleApiAvailability so that a missing-services setting does not
 * carry over into the next test. noticeSettings reads the server's notice settings for player 1
 * using the saved token, and deliver turns an intent into a started and running messaging service.
 * The tests cover registration at start, no registration without Play services, upload of a new
 * token, a shown notification that opens home, and a logged-out device ignoring both.
 */
package app.start;

import static app.testing.AppTestSupport.app;
import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import app.testing.AppTestSupport;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.gson.JsonObject;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._0000_LaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import playservices.ShadowGoogleApiAvailability;

/** The device registers for push and sends its new token; a push is shown and opened. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final AppTestSupport support = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        support.startServer();
    }

    @After
    public void tearDown() {
        support.stopServer();
        ShadowGoogleApiAvailability.reset();
    }

    private JsonObject noticeSettings() throws Exception {
        // Authenticates with the api_token that saveLogin stored; if no login was saved, the token
        // passed is null.
        return support.request("GET", "api/v1/players/1/device_notice_settings/", null, prefs().getString("api_token", null));
    }

    /**
     * Hands an intent from Google's servers to the app as the Firebase library does for a
     * high-priority message: it starts the app's messaging service, which handles the intent.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(Intent fromFcm) throws Exception {
        fromFcm.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        new FcmBroadcastProcessor(app()).process(fromFcm);
        // Robolectric only records started services and does not run them, so the test takes the
        // recorded start and runs the service itself.
        Intent started = shadowOf(app()).getNextStartedService();
        assertNotNull(started);
        // The service class is read from the started intent's component, so the test does not
        // hard-code the app's service class.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
        // Creates the service and calls onStartCommand once with flags 0 and start id 1, so it
        // handles the intent exactly once.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    private static Intent push(String alert) {
        // Each call gets a new google.message_id from System.nanoTime, so two pushes never share
        // an id; "alert" carries the text that the notification should show.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "123456789012").putExtra("google.message_id", "0:" + System.nanoTime())
                .putExtra("alert", alert);
    }

    @Test
    public void startRegistersTheDeviceToken() throws Exception {
        support.saveLogin("saraa", "saraa-pass1");
        StartSupport.launch();
        assertEquals(G3HomeActivity.class, nextActivity().getClass());

        // The app must have saved and sent the same token that the Firebase instance reports in
        // this test environment.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("registration_id", null));
        JsonObject settings = noticeSettings();
        assertEquals(token, settings.get("device_token").getAsString());
        // The test expects 2 as the device type sent for this device.
        assertEquals(2, settings.get("device_type").getAsInt());
        // the server's push settings, as the app keeps them
        assertEquals("20:00", prefs().getString("study_remind_push_time", null));
        assertTrue(prefs().getBoolean("push_is_allow_comment", false));
    }

    @Test
    public void withoutPlayServicesTheDeviceIsNotRegistered() throws Exception {
        // Set before the launch, so the availability check made at start sees the services as
        // missing.
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        support.saveLogin("saraa", "saraa-pass1");
        StartSupport.launch();
        // Gives the start 2000 ms to make its check and show the dialog.
        AppTestSupport.settle(2000);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An empty device_token means no registration reached the server.
        assertEquals("", noticeSettings().get("device_token").getAsString());
    }

    @Test
    public void newTokenIsSentToTheServer() throws Exception {
        // The login is saved first, so the service has a token to upload with.
        support.saveLogin("saraa", "saraa-pass1");
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh-token-1"));

        // The upload does not finish before deliver returns, so the test polls the server until
        // the new token appears.
        assertTrue(AppTestSupport.waitUntil(() -> {
            try {
                return "fresh-token-1".equals(noticeSettings().get("device_token").getAsString());
            } catch (Exception e) {
                // A failed request counts as "not yet" and polling goes on.
                return false;
            }
        }));
        assertEquals(2, noticeSettings().get("device_type").getAsInt());
    }

    @Test
    public void pushShowsANotificationThatOpensTheNotices() throws Exception {
        support.saveLogin("saraa", "saraa-pass1");
        deliver(push("Bold replied to your post."));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification with id 1 is posted, since the service may post it after
        // deliver returns.
        assertTrue(AppTestSupport.waitUntil(() -> shadowOf(manager).getNotification(1) != null));
        Notification notification = shadowOf(manager).getNotification(1);
        // The title is fixed by the app and does not come from the push, which carries only the
        // alert text.
        assertEquals("Bagshiin Tuslah", shadowOf(notification).getContentTitle().toString());
        assertEquals("Bold replied to your post.", shadowOf(notification).getContentText().toString());

        // the user taps it
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap starts the launcher activity, not home; the launcher then routes to home.
        assertEquals(_0000_LaunchActivity.class.getName(), tapped.getComponent().getClassName());
        AppTestSupport.start(tapped);
        Activity home = nextActivity();
        assertEquals(G3HomeActivity.class, home.getClass());
        // Home opens on pager page 2, the page this test expects a tapped push to select.
        assertEquals(2, ((G3HomeActivity) home).pager.getCurrentItem());
    }

    @Test
    public void loggedOutDeviceIgnoresPushAndNewToken() throws Exception {
        // No login has been saved in this test, so the device counts as logged out for both
        // deliveries.
        deliver(push("Bold replied to your post."));
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh-token-2"));
        AppTestSupport.settle(1000);

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The manager holds no notification at all.
        assertEquals(0, shadowOf(manager).size());
        // The login is saved only now so that noticeSettings can authenticate; the token delivered
        // while logged out must not have reached the server.
        support.saveLogin("saraa", "saraa-pass1");
        assertFalse("fresh-token-2".equals(noticeSettings().get("device_token").getAsString()));
    }
}
