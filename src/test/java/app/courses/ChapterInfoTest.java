/*
 * Checks that tapping a chapter card's info icon on course 1's page opens a dialog fragment tagged
 * "ChapterInfoDialog" showing that chapter's name and description, and that its close icon
 * dismisses it. Each test gets a fresh server and saved login from CourseScreens, started before
 * the test and stopped after it.
 */
package app.courses;

import static app.courses.CourseScreens.chapter;
import static app.courses.CourseScreens.dialog;
import static app.courses.CourseScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.TextView;

import app.home.ResourceIds;

import obrirex.castalia.com.obrirex._015_InCourse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chapter's information, from its card's info icon on the course page. */
@RunWith(RobolectricTestRunner.class)
public class ChapterInfoTest {
    private final CourseScreens s = new CourseScreens();

    @Before
    public void setUp() throws Exception {
        s.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void showsTheChapterAndCloses() {
        _015_InCourse page = s.coursePage(1);
        tap(page, chapter(page, "Practice").informationImage);
        // The fragment is looked up in the platform (android.app) fragment manager, not the
        // support one, and dialog asserts it exists before taking its Dialog.
        DialogFragment info = (DialogFragment) page.getFragmentManager().findFragmentByTag("ChapterInfoDialog");
        Dialog shown = dialog(info);
        assertEquals("Practice", ((TextView) shown.findViewById(ResourceIds.name)).getText().toString());
        assertEquals("Your opinion, your words, and a test.", ((TextView) shown.findViewById(ResourceIds.description)).getText().toString());

        tap(page, shown.findViewById(ResourceIds.closeIconText));
        // tap runs the main looper for 100 ms after the click, so the dismissal has been processed
        // before isShowing is read.
        assertFalse(shown.isShowing());
    }
}
