package app.home;

import static app.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.testing.AppTestSupport;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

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

/** 10. The course list (CourseListFragment in _014_CourseParentNeo), as home's menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class CourseListFragmentTest {
    final AppTestSupport support = new AppTestSupport();
    ActivityController<_014_CourseParentNeo> controller;
    _014_CourseParentNeo screen;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        support.saveLogin("saraa", "saraa-pass1");
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /** The screen as HomeNavigator.openCourseParent starts it. */
    void openCourseList() {
        controller = Robolectric.buildActivity(_014_CourseParentNeo.class, new Intent(app(), _014_CourseParentNeo.class)).setup();
        screen = controller.get();
    }

    RecyclerView list() {
        return screen.findViewById(R.id.courseListRecyclerView);
    }

    @Test
    public void showsTheCoursesAndOpensOne() {
        openCourseList();
        assertTrue(waitUntil(() -> list().getChildCount() == 4));
        assertEquals(List.of("Mongolian script basics", "20% done"), texts(list().getChildAt(1)));
        assertEquals(List.of("Fractions, grade 5", "0% done"), texts(list().getChildAt(2)));
        assertEquals(List.of("Science, grade 6", "Locked"), texts(list().getChildAt(3)));

        // A locked course does not open
        View locked = list().getChildAt(3).findViewById(R.id.courseCardOverlayView);
        assertFalse(locked.isEnabled());
        locked.performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());

        list().getChildAt(1).findViewById(R.id.courseCardOverlayView).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(_015_InCourse.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("course_id", -1));
    }

    /** The list loads again each time the screen comes back to the front; its errors. */
    @Test
    public void loadErrors() {
        openCourseList();
        assertTrue(waitUntil(() -> list().getChildCount() == 4));

        support.server.setMaintenance(true);
        controller.pause().stop().restart().start().resume();
        assertTrue(snackbarShows(screen, "The server is under maintenance. Please try again later."));

        support.server.setMaintenance(false);
        prefs().edit().putInt("player_id", 2).commit(); // not this token's player: 403
        controller.pause().stop().restart().start().resume();
        assertTrue(snackbarShows(screen, "Failed to connect to the server."));

        // 401: back to home, which logs out (LogoutTask) with the message for the login screen
        prefs().edit().putInt("player_id", 1).putString("api_token", "no-longer-valid").commit();
        controller.pause().stop().restart().start().resume();
        Intent[] next = new Intent[1];
        assertTrue(waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null));
        assertEquals(G3HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(screen.isFinishing());
        G3Application application = (G3Application) app();
        assertEquals(1, application.getAppState());
        assertEquals("This account is currently not available.", application.getPendingUrl());
    }
}
