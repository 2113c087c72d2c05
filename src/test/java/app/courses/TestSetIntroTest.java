/*
 * Robolectric tests of the test-set intro screen, each run between the start and stop of its own
 * CourseScreens. One test opens the intro with no attempt made, checks its terms, and follows the
 * start button into the test screen, reading the bundle it hands over. The other first submits one
 * answer set through the API, then walks from the course page through the Practice chapter and
 * PrepareStudyCard to the intro. There it checks that start is disabled and inert, that the result
 * link opens the result screen, and that the cross closes the intro.
 */
package app.courses;

import static app.courses.CourseScreens.chapter;
import static app.courses.CourseScreens.follow;
import static app.courses.CourseScreens.handOff;
import static app.courses.CourseScreens.nextIntent;
import static app.courses.CourseScreens.rowWith;
import static app.courses.CourseScreens.tap;
import static app.courses.CourseScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.courses.model.Section;
import app.courses.model.TestSet;
import app.home.CourseSummaryFragment.ChapterCardHolder;
import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex.TestSetActivityNeo;
import obrirex.castalia.com.obrirex.TestSetIntroActivity;
import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex._034_TestCompleteNeo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The test-set intro, opened by tapping the test set on the course page. */
@RunWith(RobolectricTestRunner.class)
public class TestSetIntroTest {
    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * CourseScreens, started in setUp and stopped in tearDown.
     */
    private final CourseScreens s = new CourseScreens();

    @Before
    public void setUp() throws Exception {
        s.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** The intro shows the test's terms; never taken, it has no result to check; start opens the test. */
    @Test
    public void showsTheTermsAndStartsTheTest() {
        // No attempt exists yet, so the counter reads 0 and the result area says "Not taken yet";
        // the listed texts must all appear somewhere in the intro's views.
        TestSetIntroActivity intro = s.testIntro();
        assertTrue(texts(intro).containsAll(List.of("Taken 0 times", "Three questions, 5 minutes. Pass with 60%.",
                "3 times", "All at once", "5 minutes", "3 questions", "60", "Not taken yet", "Start the test")));
        // With no attempt there is nothing to check, so the result link's text must be absent.
        assertFalse(texts(intro).contains("Check the result"));

        // Start hands the test over through handOff's bundle: course 1, section 122 with its 3
        // cards, and the 5-minute limit that the intro's description names.
        tap(intro, intro.findViewById(ResourceIds.startTestSetText));
        Intent test = nextIntent();
        assertEquals(TestSetActivityNeo.class.getName(), test.getComponent().getClassName());
        Bundle toTest = handOff();
        assertEquals(1, toTest.getInt("course_id"));
        assertEquals(122, ((Section) toTest.getSerializable("section")).id);
        assertEquals(3, ((Section) toTest.getSerializable("section")).cards.size());
        assertEquals(5, ((TestSet) toTest.getSerializable("test_set")).limitTime);
        assertTrue(toTest.getBoolean("is_from_course_summary"));
        // Starting the test also finishes the intro, so back from the test does not return to it.
        assertTrue(intro.isFinishing());
    }

    /**
     * Once passed, the course page marks the test cleared; the intro's start is off and its
     * result link opens the last result; the cross closes the intro.
     */
    @Test
    public void afterAPassOnlyTheResultOpens() throws Exception {
        // One attempt is posted straight to the API, outside the UI, so the course page and intro
        // load already counting one taking; the body answers cards 2201, 2202 and 2203 of section
        // 122.
        s.request("POST", "api/v2/players/1/submit_testset", "{\"testset_section_id\": 122,"
                + " \"2201\": {\"options\": [2201011]}, \"2202\": {\"options\": [2202011, 2202012]}, \"2203\": {\"words\": [\"Ulaanbaatar\"]}}");
        _015_InCourse page = s.coursePage(1);
        ChapterCardHolder practice = chapter(page, "Practice");
        // The chapter title is tapped first, then the chapter's card layout is searched for the
        // row carrying the test set's description.
        tap(page, practice.titleLayout);
        View testSet = rowWith(practice.cardLayout, "Three questions, 5 minutes. Pass with 60%.");
        // A visible status image on the test-set row is how the course page marks it cleared.
        assertEquals(View.VISIBLE, testSet.findViewById(ResourceIds.studyCardStatusImage).getVisibility());
        tap(page, testSet);
        // The row's tap goes through PrepareStudyCard, which in turn starts the intro; follow
        // launches each started screen in that order.
        follow(PrepareStudyCard.class);
        TestSetIntroActivity intro = follow(TestSetIntroActivity.class);
        assertTrue(texts(intro).containsAll(List.of("Taken 1 times", "Passed the exam", "Check the result")));

        View start = intro.findViewById(ResourceIds.startTestSetText);
        // The start button is disabled, and tapping it anyway must start no activity at all.
        assertFalse(start.isEnabled());
        tap(intro, start);
        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());

        tap(intro, intro.findViewById(ResourceIds.scTestSetCheckResult));
        Intent result = nextIntent();
        // The result link reuses the result screen with course and section ids; is_submit_test
        // false marks this as viewing a stored result rather than one just submitted.
        assertEquals(_034_TestCompleteNeo.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("course_id", -1));
        assertEquals(122, result.getIntExtra("section_id", -1));
        assertFalse(result.getBooleanExtra("is_submit_test", true));

        tap(intro, intro.findViewById(ResourceIds.scHeaderCrossImage));
        assertTrue(intro.isFinishing());
    }
}
