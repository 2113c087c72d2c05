/*
 * Robolectric tests of taking the timed test set, each starting from CourseScreens.startTest and
 * ending on the result screen, the server's stored result, or neither. Answers are given by
 * tapping option views, whose ids are the option ids, or by typing into the card's blank. Moves
 * between questions use next, the dots, the card header, and the back key, and the "n / 3" header
 * is read after each move. The server's stored result for section 122 serves as ground truth for
 * what was sent, and maintenance mode forces a refused submit. Lifecycle tests drive an
 * ActivityController by hand to leave and resume the screen.
 */
package app.courses;

import static app.courses.CourseScreens.card;
import static app.courses.CourseScreens.dialog;
import static app.courses.CourseScreens.dragDotsTo;
import static app.courses.CourseScreens.frames;
import static app.courses.CourseScreens.nextIntent;
import static app.courses.CourseScreens.questionShown;
import static app.courses.CourseScreens.snackbar;
import static app.courses.CourseScreens.submit;
import static app.courses.CourseScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.courses.model.Batch;
import app.home.ResourceIds;
import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import obrirex.castalia.com.obrirex.TestSetActivityNeo;
import obrirex.castalia.com.obrirex.TestSetIntroActivity;
import obrirex.castalia.com.obrirex._034_TestCompleteNeo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Taking the timed test (course page, test set, intro, start). Test 1 is one answer of
 * two letters (right: 2201011), test 2 greetings with two right answers (2202011, 2202012), test 3
 * the capital, typed.
 */
@RunWith(RobolectricTestRunner.class)
public class TestSetTest {
    /**
     * JUnit makes a new instance per test method, so each test has its own CourseScreens bracketed
     * by setUp and tearDown.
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

    /**
     * Returns the typed-answer field of a card by searching the views under its body layout.
     */
    private static EditText blank(View card) {
        View body = card.findViewById(ResourceIds.scCardBodyLayout);
        return find((ViewGroup) body);
    }

    /**
     * Depth-first search in child order that returns the first EditText found. When a child group
     * holds one, the search is run again on that group to return it. It returns null when the tree
     * has none.
     */
    private static EditText find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    /**
     * The server's stored result of section 122 for player 1; when nothing has been stored, the
     * response carries a "detail" field instead, which the tests check.
     */
    private JsonObject lastResult() throws Exception {
        return s.request("GET", "api/v2/players/1/sections/122/test_result", null);
    }

    /**
     * Each question is answered (and changed) while moving between them by next, the dots, the
     * card's back and the back key, the header following; a cancelled submit lets the last answer
     * change; the submit sends each answer, scored right or wrong by the server, and opens the
     * result.
     */
    @Test
    public void answerMoveAndSubmit() throws Exception {
        TestSetActivityNeo test = s.startTest();
        // Question one takes a single answer, so tapping 2201012 and then 2201011 should leave
        // only the right option chosen.
        assertEquals("1 / 3", questionShown(test));
        tap(test, card(test, 0).findViewById(2201012));
        tap(test, card(test, 0).findViewById(2201011));
        tap(test, card(test, 0).findViewById(ResourceIds.scFooterNextCardText));
        // frames lets 1000 ms of animation run, so the page change settles before the header is
        // read.
        frames(test, 1000);
        assertEquals("2 / 3", questionShown(test));

        tap(test, card(test, 1).findViewById(2202011));
        // dragDotsTo jumps straight to the card at index 2 through the dots indicator, skipping
        // next.
        dragDotsTo(test, 2);
        assertEquals("3 / 3", questionShown(test));
        assertTrue(AppTestSupport.bodyHtml(card(test, 2)).contains("The capital is (1)."));
        blank(card(test, 2)).setText("Ulaanbaatar");
        // The card's header acts as its back, moving from question 3 to question 2.
        tap(test, card(test, 2).findViewById(ResourceIds.scHeader));
        frames(test, 1000);
        assertEquals("2 / 3", questionShown(test));

        // The second right option of question 2 is added after moving away and back, so both
        // 2202011 and 2202012 end up chosen.
        tap(test, card(test, 1).findViewById(2202012));
        test.onBackPressed();
        frames(test, 1000);
        assertEquals("1 / 3", questionShown(test));

        dragDotsTo(test, 2);
        // Cancelling the submit dialog keeps the test open, so the blank can still change;
        // "Darkhan" replaces the earlier "Ulaanbaatar" and is what gets sent.
        submit(test, ResourceIds.testSetSubmitCancelText);
        blank(card(test, 2)).setText("Darkhan");
        submit(test, ResourceIds.testSetSubmitText);

        Intent result = nextIntent();
        assertEquals(_034_TestCompleteNeo.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("is_submit_test", false));
        assertEquals(122, result.getIntExtra("section_id", -1));
        // Questions 1 and 2 are right and question 3 wrong, so the score is 20 of 30, about 67%,
        // above the 60% pass line. The single-answer case in timeRunsOut scores 10, consistent
        // with 10 points per question.
        assertEquals("Passed: 20 / 30 (pass line 60%)", ((Batch) result.getSerializableExtra("test_result")).section.resultText);
        assertTrue(test.isFinishing());
        JsonObject stored = lastResult();
        assertEquals(20, stored.getAsJsonObject("section").get("score").getAsInt());
        boolean[] right = new boolean[3];
        // Reads each card's is_correct from the stored result, in card order, to check which
        // answers the server scored right.
        for (int i = 0; i < 3; i++) right[i] = stored.getAsJsonArray("cards").get(i).getAsJsonObject().get("is_correct").getAsBoolean();
        assertTrue(right[0] && right[1] && !right[2]);
    }

    /** When the time runs out the answers are sent at once, the one on screen too. */
    @Test
    public void timeRunsOut() throws Exception {
        TestSetActivityNeo test = s.startTest();
        tap(test, card(test, 0).findViewById(2201011));
        // Advancing the main looper's clock by 5 minutes reaches the test's time limit and fires
        // the timer. Only question 1 was answered, so the stored score is 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        Intent result = nextIntent();
        assertEquals(_034_TestCompleteNeo.class.getName(), result.getComponent().getClassName());
        assertEquals(10, lastResult().getAsJsonObject("section").get("score").getAsInt());
        assertTrue(test.isFinishing());
    }

    /** Time running out while the submit dialog asks sends the answers all the same, and closes it. */
    @Test
    public void timeRunsOutWhileAskingToSubmit() throws Exception {
        TestSetActivityNeo test = s.startTest();
        dragDotsTo(test, 2);
        tap(test, card(test, 2).findViewById(ResourceIds.scFooterSubmitText));
        // The submit dialog is found by its fragment tag and kept, so the test can check that the
        // timeout closed it.
        Dialog ask = dialog((DialogFragment) test.getFragmentManager().findFragmentByTag("testsetSubmitDialog"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        Intent result = nextIntent();
        assertNotNull("nothing submitted", result);
        assertEquals(_034_TestCompleteNeo.class.getName(), result.getComponent().getClassName());
        assertFalse(ask.isShowing());
    }

    /** Leaving the test and coming back, twice (its state saved the first time), goes on with the test. */
    @Test
    public void leavingAndComingBackTwice() throws Exception {
        TestSetIntroActivity intro = s.testIntro();
        tap(intro, intro.findViewById(ResourceIds.startTestSetText));
        // Builds the test screen from the intent the intro started and runs it through create,
        // start and resume by hand, so the test controls each later lifecycle step.
        ActivityController<TestSetActivityNeo> away = Robolectric.buildActivity(TestSetActivityNeo.class, nextIntent()).setup();
        // The first leave saves instance state and goes through stop and restart; the second is
        // only a pause and resume, with no state saved.
        away.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        away.pause().resume();
        frames(away.get(), 1000);

        // Coming back must neither submit, which would start the result screen, nor finish; the
        // server also still holds no result.
        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());
        assertFalse(away.get().isFinishing());
        assertTrue(lastResult().has("detail")); // not taken
        away.pause().stop();
    }

    /** A box unchecked after the answer was kept makes the answer wrong. */
    @Test
    public void uncheckedBoxAfterMoving() throws Exception {
        TestSetActivityNeo test = s.startTest();
        // Both right options are chosen, the test moves away and back, and then 2202012 is
        // unchecked. The answer finally sent is [2202011] alone, which the server scores wrong
        // because both options are needed.
        dragDotsTo(test, 1);
        tap(test, card(test, 1).findViewById(2202011));
        tap(test, card(test, 1).findViewById(2202012));
        dragDotsTo(test, 2);
        dragDotsTo(test, 1);
        tap(test, card(test, 1).findViewById(2202012));
        dragDotsTo(test, 2);
        submit(test, ResourceIds.testSetSubmitText);

        assertEquals(_034_TestCompleteNeo.class.getName(), nextIntent().getComponent().getClassName());
        JsonObject sent = lastResult().getAsJsonArray("cards").get(1).getAsJsonObject().getAsJsonObject("answer");
        assertEquals("[2202011]", sent.get("options").toString());
        assertFalse(sent.get("is_correct").getAsBoolean());
    }

    /**
     * A submit the server refuses keeps the test and says why; leaving asks first (cancel goes on
     * with the test), and then sends nothing.
     */
    @Test
    public void refusedSubmitAndLeaving() throws Exception {
        TestSetActivityNeo test = s.startTest();
        dragDotsTo(test, 2);
        // Maintenance makes the server refuse the submit. The reason must show as a snackbar on
        // the window's decor view, with no result screen started and the test still open.
        s.server().setMaintenance(true);
        submit(test, ResourceIds.testSetSubmitText);
        assertEquals("The server is under maintenance. Please try again later.", snackbar(test, test.getWindow().getDecorView()));
        assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());
        assertFalse(test.isFinishing());
        s.server().setMaintenance(false);

        // The leave control opens an exit dialog, found by tag; its cancel only dismisses the
        // dialog.
        tap(test, test.findViewById(ResourceIds.testSetLeaveTestLayout));
        Dialog leave = dialog((DialogFragment) test.getFragmentManager().findFragmentByTag("TestSetExitDialog"));
        tap(test, leave.findViewById(ResourceIds.testSetExitCancelText));
        assertFalse(leave.isShowing());
        assertFalse(test.isFinishing());

        tap(test, test.findViewById(ResourceIds.testSetLeaveTestLayout));
        leave = dialog((DialogFragment) test.getFragmentManager().findFragmentByTag("TestSetExitDialog"));
        // Confirming the exit finishes the test, and the server still reports no result, so
        // leaving sends no answers.
        tap(test, leave.findViewById(ResourceIds.testSetExitText));
        assertTrue(test.isFinishing());
        assertTrue(lastResult().has("detail")); // not taken
    }
}
