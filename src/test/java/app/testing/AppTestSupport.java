package app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.loaders.ServerConfig;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * What the tests and the start program share: a fresh stand-in server per test that the app is
 * pointed at, a saved login as the app writes it, running the main looper until something has
 * happened, following the screens the app opens, and reading what a screen shows.
 */
public class AppTestSupport {
    public StandInServer server;
    private static int port;

    /**
     * Starts a fresh stand-in server (seed state), points the app's base URLs at it, and creates
     * the manifest's content provider, as Android does before the app runs (Robolectric doesn't).
     */
    public void startServer() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app().getPackageName() + ".firebaseinitprovider");
        // Snackbars queue in one manager per process: one left showing by an earlier test would
        // hold back every snackbar of this one.
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // The same port for every test of a run: ApiTask and BaseLoader keep the base URL they
        // first read in a static.
        server = StandInServer.start(port);
        port = URI.create(server.url).getPort();
        System.setProperty("server.url", server.url);
        ServerConfig.apiUrl = server.url;
        ServerConfig.s3Url = server.url + "app-version/";
        ServerConfig.webUrl = server.url + "app/";
    }

    public void stopServer() {
        if (server != null) server.stop();
        // Calls still under way end here, with their results, not in the next test's set-up.
        awaitTasks();
    }

    /** Waits (at most 3 s, running the main looper) until the app's background calls have ended. */
    public static void awaitTasks() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty(), 3000);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Logs in at the server and saves player_id and api_token, as a past login left them. */
    public JsonObject saveLogin(String loginId, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("username", loginId);
        body.addProperty("password", sha256(password));
        JsonObject answer = request("POST", "api/v1/auth/login/", body.toString(), null);
        prefs().edit().putInt("player_id", answer.get("player_id").getAsInt())
                .putString("api_token", answer.get("token").getAsString()).commit();
        return answer;
    }

    /** A plain HTTP call to the stand-in server, to set up or check its state. */
    public JsonObject request(String method, String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Token " + token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Makes the server answer this status to every call to one path (a query aside), as a server
     * with one endpoint failing does, while the rest goes on answering; status 0 mends it again.
     */
    public void failing(String path, int status) throws Exception {
        java.lang.reflect.Field http = StandInServer.class.getDeclaredField("http");
        http.setAccessible(true);
        com.sun.net.httpserver.HttpServer s = (com.sun.net.httpserver.HttpServer) http.get(server);
        try {
            s.removeContext("/" + path);
        } catch (IllegalArgumentException notFailing) {
            // it answered as usual
        }
        if (status == 0) return;
        s.createContext("/" + path, ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] body = "{\"detail\": \"failing\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Runs the main looper (and so the results of background tasks) until done says so. */
    public static boolean waitUntil(BooleanSupplier done) {
        return waitUntil(done, 15000);
    }

    /** Lets background tasks and the main looper run for a while (to settle a screen). */
    public static void settle(long millis) {
        waitUntil(() -> false, millis);
    }

    public static boolean waitUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for the next screen the app starts, and starts it as Android would. */
    public static Activity nextActivity() {
        Intent next = nextIntent();
        if (next == null) return null;
        return start(next);
    }

    /** The next screen the app asked for, without starting it (null if none). */
    public static Intent nextIntent() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown text views (and hints of empty fields), in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Waits for a snackbar with this text on the screen task by task, the clock running on by a
     * few milliseconds at a time (so a snackbar that another's leaving holds back comes in):
     * idle() during an animation can run the clock past a snackbar before a check would see it.
     */
    public static boolean snackbarShows(Activity activity, String text) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (snackbars(activity).contains(text)) return true;
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                looper.idleFor(java.time.Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The texts of the snackbars on the screen, also while they slide in (not yet visible) and
     * before the running clock of an animating screen times them out.
     */
    public static List<String> snackbars(Activity activity) {
        List<String> out = new ArrayList<>();
        collectSnackbars(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectSnackbars(View v, List<String> out) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectSnackbars(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** What the card text in this view (a screen's decor view, a card) shows: its html body. */
    public static String bodyHtml(View view) {
        return shadowOf((android.webkit.WebView) view.findViewById(mn.bagshiintuslah800.bagshiin_tuslah.R.id.textHTMLBody)).getLastLoadDataWithBaseURL().data;
    }

    /** The same for one view and what it holds (a list row, a card). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            // icon-font glyphs (private use area) are left out
            if (s != null && s.toString().replaceAll("[\\s\\uE000-\\uF8FF]", "").length() > 0) out.add(s.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
