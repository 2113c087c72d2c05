package app.api.loaders;

import static app.testing.AppTestSupport.app;
import static app.testing.AppTestSupport.prefs;
import static app.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Loader;

import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network layer as its callers see it: tasks and loaders run as the screens run them, against
 * the stand-in server; the asserts read what they hand back (status code and JSON).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest {
    private final AppTestSupport support = new AppTestSupport();
    private String token;

    /** What a task or loader handed its caller. */
    private static final class Got {
        /**
         * Volatile because set runs on the thread that delivers the result while await polls from
         * the test thread. state and json are written before done, so once done reads true they
         * are visible too.
         */
        volatile boolean done;
        int state;
        JSONObject json;

        /**
         * Returning Unit lets got::set be passed where a task expects a Kotlin function that
         * returns Unit.
         */
        Unit set(int state, JSONObject json) {
            this.state = state;
            this.json = json;
            done = true;
            return Unit.INSTANCE;
        }

        Got await() {
            assertTrue("no result", waitUntil(() -> done));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        support.startServer();
        token = support.saveLogin("saraa", "saraa-pass1").get("token").getAsString();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /** Starts the loader as a LoaderManager does and waits for what it delivers. */
    private static Got load(BaseLoader loader) {
        Got got = new Got();
        // getState is read when the data arrives, so it holds the status of the load just
        // delivered.
        loader.registerListener(0, (Loader<JSONObject> l, JSONObject data) -> got.set(loader.getState(), data));
        loader.startLoading();
        return got.await();
    }

    @Test
    public void getFollowsTheAbsoluteNextUrl() throws Exception {
        for (int i = 1; i <= 10; i++) {
            support.request("POST", "api/v1/players/1/actions/", "{\"text\":\"Post " + i + "\"}", token);
        }
        Got first = load(new TimelineLoader2(app()));
        assertEquals(200, first.state);
        assertEquals(10, first.json.getJSONArray("results").length());
        String next = first.json.getString("next");
        // The next link is absolute, pointing at page 2 of the timeline on this server, and
        // JsonUrlRequest has to follow it as given.
        assertEquals(support.server.url + "api/v3/players/1/timeline/?page=2", next);

        Got second = new Got();
        // JsonUrlRequest's callback gives the JSON before the state, so it is wrapped in a lambda
        // instead of passing got::set.
        new JsonUrlRequest(app(), next, (result, state) -> second.set(state, result)).execute();
        second.await();
        assertEquals(200, second.state);
        // The second page holds what the first did not: with a count of 13 that is 3 results, and
        // there is no further next link.
        assertEquals(first.json.getInt("count") - 10, second.json.getJSONArray("results").length());
        assertTrue(second.json.isNull("next"));
    }

    @Test
    public void postSendsTheBodyAndHandsBackTheCreatedObject() throws Exception {
        Got got = new Got();
        new PlayerActionTask(app(), new JSONObject().put("text", "Hello from the app"), got::set).execute();
        got.await();
        assertEquals(201, got.state);
        assertEquals("Hello from the app", got.json.getString("text"));
        assertEquals("Saraa Bat", got.json.getJSONObject("user").getString("name"));
        JsonObject stored = support.request("GET", "api/v1/players/1/actions/" + got.json.getInt("id") + "/", null, token);
        assertEquals("Hello from the app", stored.get("text").getAsString());
    }

    @Test
    public void deleteAnswers204WithAnEmptyObject() throws Exception {
        int rid = support.request("POST", "api/v1/players/1/actions/501/comments/601/replies/", "{\"text\":\"Mine\"}", token)
                .get("id").getAsInt();
        Got got = new Got();
        // as DeleteReplyTask, the reply menu's delete, runs it
        new ReplyLikeToggleRequest(app(), 501, 601, rid, null) {
            @Override
            public void onPostExecute(JSONObject result) {
                got.set(getState(), result);
            }
        }.execute();
        got.await();
        assertEquals(204, got.state);
        // A 204 carries no body, and the task hands back an empty object rather than null. Only
        // one reply is left on the page afterwards.
        assertEquals(0, got.json.length());
        JsonObject page = support.request("GET", "api/v1/players/1/actions/501/comments/601/replies/page/", null, token);
        assertEquals(1, page.getAsJsonArray("results").size());
    }

    @Test
    public void iconUploadStoresThePicture() throws Exception {
        byte[] png = new byte[300];
        // Casting i * 7 to byte wraps it, so the 300 bytes vary: i = 37 gives 259, stored as 3.
        // The bytes need not be a real image, since only the round trip is compared.
        for (int i = 0; i < png.length; i++) png[i] = (byte) (i * 7);
        File file = new File(app().getCacheDir(), "pick.png");
        Files.write(file.toPath(), png);

        Got got = new Got();
        new IconUploadTask(app(), file.getPath(), "image.png", got::set).execute();
        got.await();
        assertEquals(200, got.state);
        String iconUrl = got.json.getString("icon_url");
        assertTrue(iconUrl, iconUrl.startsWith(support.server.url + "media/icons/1.png"));
        assertEquals(iconUrl, support.request("GET", "api/v1/players/1/", null, token).get("icon_url").getAsString());
        try (InputStream in = new URL(iconUrl).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    @Test
    public void noOrWrongTokenAnswers401() throws Exception {
        // commit writes synchronously, so the token is gone before the loader reads the
        // preferences.
        prefs().edit().remove("api_token").commit();
        Got none = load(new NoticesLoader(app()));
        assertEquals(401, none.state);
        assertEquals("Authentication credentials were not provided.", none.json.getString("detail"));

        prefs().edit().putString("api_token", "not-" + token).commit();
        Got wrong = new Got();
        new OtherFunctionsTask(app(), wrong::set).execute();
        wrong.await();
        assertEquals(401, wrong.state);
        assertEquals("Invalid token.", wrong.json.getString("detail"));
    }

    @Test
    public void noServerHandsBackTheErrorJson() throws Exception {
        support.stopServer();
        Got got = new Got();
        new DeviceNoticeSettingsTask(app(), false, null, got::set).execute();
        got.await();
        // With no server there is no HTTP status, and the state is -1. The JSON is exactly the two
        // keys of ErrorJson.errorResult, and its message starts with the exception's class name.
        assertEquals(-1, got.state);
        assertTrue(got.json.getBoolean("error"));
        assertTrue(got.json.getString("message"), got.json.getString("message").startsWith("java.net.ConnectException: "));
        assertEquals(2, got.json.length());
    }

    @Test
    public void reloadThatFailsDoesNotKeepTheOldStatus() throws Exception {
        NoticesLoader loader = new NoticesLoader(app());
        // A one-element array lets the listener, which can capture only effectively final locals,
        // deliver into a new Got on the second run.
        Got[] got = {new Got()};
        loader.registerListener(0, (Loader<JSONObject> l, JSONObject data) -> got[0].set(loader.getState(), data));
        loader.startLoading();
        assertEquals(200, got[0].await().state);
        assertEquals(3, got[0].json.getJSONArray("results").length());

        // the screen goes away and comes back (LoaderManager stops and starts the same loader)
        support.stopServer();
        got[0] = new Got();
        // Stopping and starting the same loader, as LoaderManager does, has to deliver the failure
        // of the new run rather than the earlier 200.
        loader.stopLoading();
        loader.startLoading();
        assertEquals(-1, got[0].await().state);
        assertTrue(got[0].json.getBoolean("error"));
    }
}
