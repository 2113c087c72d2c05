package app.home;

import static app.testing.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.testing.AppTestSupport;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex.customparts.common.G3TabLayout;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** 14. The course ranking list (the ranking tab of a course, as the course list opens it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the podium above leaves the list room for all four players
public class CourseRankingTest {
    final AppTestSupport support = new AppTestSupport();
    String token;
    ActivityController<_015_InCourse> controller;
    _015_InCourse course;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        token = support.saveLogin("saraa", "saraa-pass1").get("token").getAsString();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    void openRanking(int courseId) {
        Intent intent = new Intent(app(), _015_InCourse.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("course_id", courseId);
        controller = Robolectric.buildActivity(_015_InCourse.class, intent).setup();
        course = controller.get();
        G3TabLayout tabs = course.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).view.performClick();
    }

    RecyclerView list() {
        return course.findViewById(R.id.inCourseRankingList);
    }

    @Test
    public void listsThePlayersByPoints() throws Exception {
        // saraa answers the letters quiz right: 10 points in course 1
        support.request("POST", "api/v1/players/1/sections/111/cards/1103/answer_choice/", "{\"options\": [1103021]}", token);
        openRanking(1);
        assertTrue(waitUntil(() -> list().getChildCount() == 4));
        assertEquals(List.of("1", "You", "10 pt"), texts(list().getChildAt(0)));
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.myItemIndicator).getVisibility());
        assertEquals(List.of("2", "Boldoo", "0 pt"), texts(list().getChildAt(1)));
        assertEquals(List.of("2", "Tuya Gan", "0 pt"), texts(list().getChildAt(2)));
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.myItemIndicator).getVisibility());
    }

    @Test
    public void rankingErrors() {
        support.server.setMaintenance(true);
        openRanking(1);
        assertTrue(snackbarShows(course, "The server is under maintenance. Please try again later."));

        support.server.setMaintenance(false);
        openRanking(99); // no such course: 404
        assertTrue(snackbarShows(course, "Failed to connect to the server."));
    }
}
