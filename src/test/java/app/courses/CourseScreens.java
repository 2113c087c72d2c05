package app.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.home.CourseSummaryFragment;
import app.home.ResourceIds;
import app.event.AppBus;
import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.TestSetActivityNeo;
import obrirex.castalia.com.obrirex.TestSetIntroActivity;
import obrirex.castalia.com.obrirex._015_InCourse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * What the course, test-set and result tests share: a fresh server with saraa's saved login, the
 * screens of the way to a test (course page, test-set intro, the test), and a device that draws
 * frames (pagers settle and loaders report while the clock runs).
 */
class CourseScreens {
    final AppTestSupport support = new AppTestSupport();
    String token;

    void start() throws Exception {
        support.startServer();
        token = support.saveLogin("saraa", "saraa-pass1").get("token").getAsString();
    }

    /** Ends the test: the screens it left open leave the app's event bus (as their onStop would). */
    void stop() {
        for (Activity screen : STARTED) AppBus.bus.unregister(screen);
        STARTED.clear();
        support.stopServer();
    }

    private static final List<Activity> STARTED = new ArrayList<>();

    /** Starts a screen as Android would (AppTestSupport.start), and keeps it to end with the test. */
    static Activity launch(Intent intent) {
        Activity screen = AppTestSupport.start(intent);
        STARTED.add(screen);
        return screen;
    }

    StandInServer server() {
        return support.server;
    }

    JsonObject request(String method, String path, String json) throws Exception {
        return support.request(method, path, json, token);
    }

    /** The server's course (seed and state), to set what the seed does not hold. */
    @SuppressWarnings("unchecked")
    JsonObject serverCourse(int id) throws Exception {
        java.lang.reflect.Field f = StandInServer.class.getDeclaredField("courses");
        f.setAccessible(true);
        for (JsonObject course : (List<JsonObject>) f.get(support.server)) {
            if (course.get("id").getAsInt() == id) return course;
        }
        throw new IllegalArgumentException("no course " + id);
    }

    /** Runs the device for a while: the main looper with its clock, and a frame drawn each 20 ms. */
    static void frames(Activity screen, long millis) {
        until(screen, () -> false, millis);
    }

    /** Runs the device until done holds (at most 15 s of real time); false if it never did. */
    static boolean until(Activity screen, BooleanSupplier done) {
        return until(screen, done, 15000);
    }

    private static final Canvas CANVAS = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    private static boolean until(Activity screen, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (screen != null && !screen.isDestroyed()) screen.getWindow().getDecorView().draw(CANVAS);
            for (Activity other : STARTED) if (other != screen && !other.isDestroyed()) other.getWindow().getDecorView().draw(CANVAS);
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    static void tap(Activity screen, View view) {
        assertNotNull(view);
        view.performClick();
        frames(screen, 100);
    }

    /** The next screen the app asked for, without starting it (null if none). */
    static Intent nextIntent() {
        Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(AppTestSupport.app()).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** The next screen the app asked for, checked to be of this class, and started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextIntent();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return (T) launch(next);
    }

    /** The state the app handed to the next screen through G3Application. */
    static Bundle handOff() {
        return ((G3Application) AppTestSupport.app()).getSavedState();
    }

    static List<String> texts(Activity screen) {
        return AppTestSupport.texts(screen);
    }

    /** The child of the group that shows this text (a row of a list). */
    static View rowWith(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppTestSupport.texts(group.getChildAt(i)).contains(text)) return group.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The text of the snackbar shown in this window (waits for one), or null. */
    static String snackbar(Activity screen, View root) {
        String[] text = new String[1];
        until(screen, () -> {
            View v = root.findViewById(com.google.android.material.R.id.snackbar_text);
            text[0] = v != null && v.isShown() ? ((TextView) v).getText().toString() : null;
            return text[0] != null;
        }, 10000);
        return text[0];
    }

    static Dialog dialog(android.app.DialogFragment fragment) {
        assertNotNull("no dialog", fragment);
        return fragment.getDialog();
    }

    /** The course page as the course list opens it (CourseListAdapter), loaded. */
    _015_InCourse coursePage(int courseId) {
        _015_InCourse page = (_015_InCourse) launch(new Intent(AppTestSupport.app(), _015_InCourse.class).putExtra("course_id", courseId));
        assertTrue(until(page, () -> page.summaryFragment.chapterHolders != null && !page.summaryFragment.chapterHolders.isEmpty()));
        return page;
    }

    /** A chapter card of the course page, by its name. */
    static CourseSummaryFragment.ChapterCardHolder chapter(_015_InCourse page, String name) {
        for (CourseSummaryFragment.ChapterCardHolder h : page.summaryFragment.chapterHolders) {
            if (name.contentEquals(h.name.getText())) return h;
        }
        throw new AssertionError("no chapter " + name);
    }

    /** Course 1's page, the "Practice" chapter opened and its test set tapped: the intro. */
    TestSetIntroActivity testIntro() {
        _015_InCourse page = coursePage(1);
        CourseSummaryFragment.ChapterCardHolder practice = chapter(page, "Practice");
        tap(page, practice.titleLayout);
        tap(page, rowWith(practice.cardLayout, "Three questions, 5 minutes. Pass with 60%."));
        follow(obrirex.castalia.com.obrirex.PrepareStudyCard.class);
        return follow(TestSetIntroActivity.class);
    }

    /** The intro's start button tapped: the timed test, its cards laid out. */
    TestSetActivityNeo startTest() {
        TestSetIntroActivity intro = testIntro();
        tap(intro, intro.findViewById(ResourceIds.startTestSetText));
        TestSetActivityNeo test = follow(TestSetActivityNeo.class);
        assertTrue(until(test, () -> card(test, 0) != null));
        return test;
    }

    /** The view of the test's card at this index (0-based), or null while it is not made. */
    static View card(TestSetActivityNeo test, int index) {
        Fragment f = ((FragmentActivity) test).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + ResourceIds.testSetBody + ":" + index);
        return f == null ? null : f.getView();
    }

    /** The header's "n / N". */
    static String questionShown(TestSetActivityNeo test) {
        return ((TextView) test.findViewById(ResourceIds.testSetNowQuestionIndicatorText)).getText().toString();
    }

    /** Drags the row of question dots to this one and lets go. */
    static void dragDotsTo(TestSetActivityNeo test, int index) {
        ViewGroup dots = test.findViewById(ResourceIds.testSetQuestionIndicator);
        int width = ((ViewGroup) dots.getChildAt(0)).getChildAt(0).getMeasuredWidth();
        dots.scrollTo(width * index, 0);
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        frames(test, 1000);
    }

    /** The last card's Submit, then the dialog's button with this id. */
    static void submit(TestSetActivityNeo test, int dialogButton) {
        tap(test, card(test, 2).findViewById(ResourceIds.scFooterSubmitText));
        Dialog dialog = dialog((android.app.DialogFragment) test.getFragmentManager().findFragmentByTag("testsetSubmitDialog"));
        tap(test, dialog.findViewById(dialogButton));
    }

    /** A test taken through the app with only the first question answered right: the result screen's Intent. */
    Intent takeTestOnce() {
        TestSetActivityNeo test = startTest();
        tap(test, card(test, 0).findViewById(2201011));
        dragDotsTo(test, 2);
        submit(test, ResourceIds.testSetSubmitText);
        Intent result = nextIntent();
        assertEquals(obrirex.castalia.com.obrirex._034_TestCompleteNeo.class.getName(), result.getComponent().getClassName());
        return result;
    }
}
