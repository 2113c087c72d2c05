/*
 * Robolectric tests of the dialog offered after a test set is finished, reached from the result
 * intent that CourseScreens.takeTestOnce produces. The helper choices relaunches that result
 * screen on each call, taps its finish control, and returns the dialog shown by tag. Each choice
 * is checked by the intent it starts and by the result screen finishing. Sections are marked
 * complete through the API to steer "Continue": first to the test set, then to the course list
 * once nothing is left. Under maintenance, "Continue" keeps the screen and shows the reason.
 */
package app.courses;

import static app.courses.CourseScreens.dialog;
import static app.courses.CourseScreens.handOff;
import static app.courses.CourseScreens.nextIntent;
import static app.courses.CourseScreens.snackbar;
import static app.courses.CourseScreens.tap;
import static app.courses.CourseScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import app.courses.model.Section;
import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex._014_CourseParentNeo;
import obrirex.castalia.com.obrirex._015_InCourse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "what next" choices, from the result of a test just taken (its Finish). */
@RunWith(RobolectricTestRunner.class)
public class WhatNextTest {
    /**
     * JUnit gives each test method a new instance, so every test has its own CourseScreens between
     * setUp and tearDown.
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

    /** The result screen of this test, its Finish tapped: the choices. */
    private static Dialog choices(Activity[] screen, Intent result) {
        // Each call launches a new result screen and stores it in screen[0]. The one-element array
        // lets the caller reach that activity, since the method returns the dialog.
        screen[0] = CourseScreens.launch(result);
        tap(screen[0], screen[0].findViewById(ResourceIds.sectionExitText));
        // The finish control shows the choices as a DialogFragment under this tag; dialog returns
        // its Dialog.
        return dialog((DialogFragment) screen[0].getFragmentManager().findFragmentByTag("section_exit_dialog"));
    }

    private static void assertOpens(Class<?> screen, Intent next) {
        // Checks the started intent by its component's class name only; extras are checked by the
        // callers.
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /** Home, the course list, the course's chapters, and the next card to study, each leaving the result. */
    @Test
    public void eachChoiceOpensItsScreen() throws Exception {
        Intent result = s.takeTestOnce();
        Activity[] screen = new Activity[1];

        tap(screen[0], choices(screen, result).findViewById(ResourceIds.toHomeText));
        Intent home = nextIntent();
        assertOpens(G3HomeActivity.class, home);
        // The intent to home carries FLAG_ACTIVITY_CLEAR_TOP among its flags.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen[0].isFinishing());

        tap(screen[0], choices(screen, result).findViewById(ResourceIds.toCourseListText));
        assertOpens(_014_CourseParentNeo.class, nextIntent());
        assertTrue(screen[0].isFinishing());

        tap(screen[0], choices(screen, result).findViewById(ResourceIds.toChapterListText));
        Intent chapters = nextIntent();
        assertOpens(_015_InCourse.class, chapters);
        assertEquals(1, chapters.getIntExtra("course_id", -1));
        assertTrue(screen[0].isFinishing());

        // the first card of course 1 not yet cleared: "Fill in the capital"
        tap(screen[0], choices(screen, result).findViewById(ResourceIds.toNextSectionText));
        // The handoff names course 1, section 111 and card 1104, the first card of course 1 that
        // is not yet cleared.
        assertOpens(PrepareStudyCard.class, nextIntent());
        Bundle next = handOff();
        assertEquals(1104, next.getInt("studycard_id"));
        assertEquals(111, next.getInt("section_id"));
        assertEquals(1, next.getInt("course_id"));
        assertTrue(screen[0].isFinishing());
    }

    /**
     * "Continue" follows the server: to a test set still to pass, to the course list when all is
     * done, and under maintenance it stays and says so.
     */
    @Test
    public void continueFollowsTheServer() throws Exception {
        Intent result = s.takeTestOnce();
        Activity[] screen = new Activity[1];
        // Completing sections 111, 112 and 121 through the API leaves the test set, section 122,
        // as what comes next.
        for (int section : new int[] {111, 112, 121}) s.request("POST", "api/v1/players/1/sections/" + section + "/complete", "{}");

        tap(screen[0], choices(screen, result).findViewById(ResourceIds.toNextSectionText));
        assertOpens(PrepareStudyCard.class, nextIntent());
        Section test = (Section) handOff().getSerializable("section");
        assertEquals(122, test.id);
        // The section handed over is marked as a test set, so PrepareStudyCard is reached with the
        // test set rather than a study card.
        assertTrue(test.isTestSet);
        assertTrue(screen[0].isFinishing());

        s.server().setMaintenance(true);
        Dialog dialog = choices(screen, result);
        tap(screen[0], dialog.findViewById(ResourceIds.toNextSectionText));
        // Under maintenance the reason shows as a snackbar on the dialog's own window.
        assertEquals("The server is under maintenance. Please try again later.", snackbar(screen[0], dialog.getWindow().getDecorView()));
        Activity stayed = screen[0];
        // until waits for the loading dialog to close before the screen is checked as still open,
        // so a late finish would be caught.
        assertTrue(until(stayed, () -> stayed.getFragmentManager().findFragmentByTag("LibraryLoadingDialog") == null));
        assertFalse(stayed.isFinishing());
        s.server().setMaintenance(false);

        // Completing 122 and 211 as well leaves nothing to study, so "Continue" opens the course
        // list.
        for (int section : new int[] {122, 211}) s.request("POST", "api/v1/players/1/sections/" + section + "/complete", "{}");
        tap(screen[0], choices(screen, result).findViewById(ResourceIds.toNextSectionText));
        assertOpens(_014_CourseParentNeo.class, nextIntent());
        assertTrue(screen[0].isFinishing());
    }
}
