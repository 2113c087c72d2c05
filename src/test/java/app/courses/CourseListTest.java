/*
 * Drives the course list screen against a server set up fresh for each test: what each row says,
 * which rows open a course, what back does, a reload after the screen returns, and how server
 * errors are shown. Server data is changed before the screen loads or before it comes back, so the
 * rows reflect it. serverCourse reaches the server's own course objects through reflection, so an
 * edit takes effect on the next request. Screens are opened through CourseScreens.launch so that
 * stop() can take them off the event bus.
 */
package app.courses;

import static app.courses.CourseScreens.nextIntent;
import static app.courses.CourseScreens.snackbar;
import static app.courses.CourseScreens.tap;
import static app.courses.CourseScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._014_CourseParentNeo;
import obrirex.castalia.com.obrirex._015_InCourse;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The course list (_014_CourseParentNeo, as home and the menus start it: no extras). */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    private final CourseScreens s = new CourseScreens();

    @Before
    public void setUp() throws Exception {
        s.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static Activity courseList() {
        return CourseScreens.launch(new Intent(AppTestSupport.app(), _014_CourseParentNeo.class));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this may only
     * be called after until has seen the rows appear. The overlay view inside the card is what
     * receives the tap.
     */
    private static View course(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(ResourceIds.courseCardOverlayView);
    }

    /**
     * Each course shows its progress; a locked course and one whose period is over say so and
     * can't be opened; a tap opens the course's page; back goes home.
     */
    @Test
    public void browseTheCoursesAndOpenOne() throws Exception {
        // Marks course 2 as expired in the server's data before the list loads, which gives its
        // row the "Period is over" label.
        s.serverCourse(2).addProperty("expired", true);
        // The expected progress is read from the same server rather than written into the test, so
        // a progress of 0 makes the row read "0% done".
        int progress = s.request("GET", "api/v1/players/1/courses/1/", null).get("progress").getAsInt();
        Activity screen = courseList();
        RecyclerView list = screen.findViewById(ResourceIds.courseListRecyclerView);
        // Four children are the header row plus three course cards. That puts the courses at
        // adapter positions 1 to 3, which the course() calls below rely on.
        assertTrue(until(screen, () -> list.getAdapter() != null && list.getChildCount() == 4));
        assertEquals(List.of("Courses", "Mongolian script basics", progress + "% done",
                "Fractions, grade 5", "Period is over", "Science, grade 6", "Locked"), AppTestSupport.texts(list));

        tap(screen, course(list, 2));
        tap(screen, course(list, 3));
        // Neither the expired row (2) nor the locked row (3) asks for a screen.
        // getNextStartedActivity also consumes any queued Intent, so the tap on row 1 starts from
        // an empty queue.
        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());

        tap(screen, course(list, 1));
        Intent opened = nextIntent();
        assertEquals(_015_InCourse.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("course_id", -1));

        screen.onBackPressed();
        Intent home = nextIntent();
        assertEquals(G3HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must match exactly: back returns to an existing home screen, clearing anything
        // above it, and does not create a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(screen.isFinishing());
    }

    /** A course unlocked while the list was left shows its progress when the list comes back. */
    @Test
    public void aCourseUnlockedSinceShowsItsProgress() throws Exception {
        // The screen is built with a controller rather than launch so the test can drive its
        // lifecycle. Because it never enters CourseScreens' started list, it is destroyed
        // explicitly at the end.
        ActivityController<_014_CourseParentNeo> controller = Robolectric.buildActivity(_014_CourseParentNeo.class).setup();
        Activity screen = controller.get();
        RecyclerView list = screen.findViewById(ResourceIds.courseListRecyclerView);
        assertTrue(until(screen, () -> list.getAdapter() != null && list.getChildCount() == 4));
        s.serverCourse(3).addProperty("locked", false);
        // Course 3 is unlocked while the screen is stopped. Only a reload during
        // restart/start/resume can therefore turn its "Locked" label into progress.
        controller.pause().stop().restart().start().resume();
        // Waits on the loading layout rather than the child count, because the list holds 4
        // children both before and after the reload.
        assertTrue(until(screen, () -> screen.findViewById(ResourceIds.loadingLayout).getVisibility() == View.GONE));
        assertEquals(List.of("Science, grade 6", "0% done"), AppTestSupport.texts(list.findViewHolderForAdapterPosition(3).itemView));
        controller.pause().stop().destroy();
    }

    /**
     * Under maintenance or refused a snackbar says so; a login the server no longer takes goes
     * back home to log in again.
     */
    @Test
    public void maintenanceAndAnExpiredLogin() {
        s.server().setMaintenance(true);
        Activity screen = courseList();
        assertEquals("The server is under maintenance. Please try again later.", snackbar(screen, screen.getWindow().getDecorView()));

        s.server().setMaintenance(false);
        // The screen asks for player 2's courses while holding player 1's token.
        AppTestSupport.prefs().edit().putInt("player_id", 2).commit(); // not this token's player: 403
        Activity refused = courseList();
        assertEquals("Failed to connect to the server.", snackbar(refused, refused.getWindow().getDecorView()));
        AppTestSupport.prefs().edit().putInt("player_id", 1).commit();
        // The server rejects this token. The screen reacts by asking for home and finishing, and
        // it leaves the account message on G3Application, where getPendingUrl returns it.
        AppTestSupport.prefs().edit().putString("api_token", "expired").commit();
        Activity again = courseList();
        Intent home = nextIntent();
        assertEquals(G3HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("This account is currently not available.", ((G3Application) AppTestSupport.app()).getPendingUrl());
        assertTrue(again.isFinishing());
    }
}
