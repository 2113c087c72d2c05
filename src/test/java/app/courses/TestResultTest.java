/*
 * Checks the test result screen in both of its entry paths. In the first, a submit made through
 * the app leads to a score, a right-or-wrong mark per answer, review of a question or its
 * commentary through PrepareStudyCard, and an editable post to the timeline. In the second, it is
 * opened as from the intro without a submit, so it loads the last result from the server. That
 * path shows the error cases first and then a stored result. row finds an answer row in the answer
 * list by the card name it shows.
 */
package app.courses;

import static app.courses.CourseScreens.follow;
import static app.courses.CourseScreens.handOff;
import static app.courses.CourseScreens.nextIntent;
import static app.courses.CourseScreens.rowWith;
import static app.courses.CourseScreens.snackbar;
import static app.courses.CourseScreens.tap;
import static app.courses.CourseScreens.texts;
import static app.courses.CourseScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.courses.model.Card;
import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex._025_ScFillBlankNeo;
import obrirex.castalia.com.obrirex._034_TestCompleteNeo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The test result (_034_TestCompleteNeo) and its review. */
@RunWith(RobolectricTestRunner.class)
public class TestResultTest {
    private final CourseScreens s = new CourseScreens();

    @Before
    public void setUp() throws Exception {
        s.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static View row(Activity result, String cardName) {
        return rowWith((ViewGroup) result.findViewById(ResourceIds.answerListLayout), cardName);
    }

    /**
     * After a submit: the score and each answer right or wrong; a question and its commentary
     * open for review; the suggested post can be edited and posted (a blank one is refused).
     */
    @Test
    public void afterASubmitReviewAndPost() throws Exception {
        // takeTestOnce answers only the first question, drags the dots to the last card, submits,
        // and returns the result Intent; launching it keeps the screen in the started list.
        Activity result = CourseScreens.launch(s.takeTestOnce());
        // One right answer of three scores 10 of 30, which is about 33% and under the 60% pass
        // line.
        assertTrue(texts(result).containsAll(List.of("Not passed: 10 / 30 (pass line 60%)", "10 / 30",
                "I scored 10 / 30 in \"Chapter test\".", "Post to timeline", "Finish")));
        assertTrue(AppTestSupport.texts(row(result, "Test 1")).contains("Correct"));
        assertTrue(AppTestSupport.texts(row(result, "Test 2")).contains("Incorrect"));
        assertTrue(AppTestSupport.texts(row(result, "Test 3")).containsAll(List.of("Incorrect", "The capital")));

        // A question review hands off section 122, card 2203 and the review flag, then goes
        // through PrepareStudyCard to the fill-in screen for that card.
        tap(result, row(result, "Test 3").findViewById(ResourceIds.answerListItemShowQuestionText));
        Bundle review = handOff();
        assertEquals(122, review.getInt("section_id"));
        assertEquals(2203, review.getInt("studycard_id"));
        assertTrue(review.getBoolean("is_question_review"));
        follow(PrepareStudyCard.class);
        Intent question = nextIntent();
        assertEquals(_025_ScFillBlankNeo.class.getName(), question.getComponent().getClassName());
        // The hand-off is read again after PrepareStudyCard has run, so the card and flag seen
        // here are the ones it passed on.
        assertEquals(2203, ((Card) handOff().getSerializable("studycard")).id);
        assertTrue(handOff().getBoolean("is_question_review"));
        assertTrue(AppTestSupport.bodyHtml(CourseScreens.launch(question).getWindow().getDecorView()).contains("The capital is (1)."));

        // A commentary also goes through PrepareStudyCard, marked as commentary for card 2201.
        // Only the Intent is checked here; the screen is not started.
        tap(result, row(result, "Test 1").findViewById(ResourceIds.answerListItemShowCommentaryText));
        assertEquals(PrepareStudyCard.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(2201, handOff().getInt("studycard_id"));
        assertTrue(handOff().getBoolean("is_card_commentary"));

        EditText comment = result.findViewById(ResourceIds.cardCommentText);
        TextView post = result.findViewById(ResourceIds.cardPostToTimeline);
        // The edit button makes the comment focusable. Until it is pressed the suggested text
        // cannot be edited.
        tap(result, result.findViewById(ResourceIds.cardEditButton));
        assertTrue(comment.isFocusable());
        // A comment of only spaces fails with the connection snackbar, and the post button then
        // returns to its clickable "Post to timeline" state.
        comment.setText("   ");
        tap(result, post);
        assertEquals("Failed to connect to the server.", snackbar(result, result.getWindow().getDecorView()));
        // Waiting for both the clickable state and the label keeps the second post from being
        // tapped while the first is still settling.
        assertTrue(until(result, () -> post.isClickable() && "Post to timeline".contentEquals(post.getText())));

        comment.setText("The capital was hard.");
        tap(result, post);
        // A successful post renames the button "Posted" and disables the comment; the server's
        // timeline then holds the text.
        assertTrue(until(result, () -> "Posted".contentEquals(post.getText())));
        assertFalse(comment.isEnabled());
        assertTrue(s.request("GET", "api/v3/players/1/timeline", null).toString().contains("The capital was hard."));
    }

    /**
     * Opened from the intro, the last result is loaded: an error says why (none yet, maintenance);
     * a result shows without the post card, and Close closes it.
     */
    @Test
    public void lastResultFromTheServer() throws Exception {
        // The extras match what the intro sends. With is_submit_test false, the screen loads the
        // last result for section 122 instead of submitting answers.
        Intent fromIntro = new Intent(AppTestSupport.app(), _034_TestCompleteNeo.class)
                .putExtra("course_id", 1).putExtra("section_id", 122)
                .putExtra("is_from_course_summary", true).putExtra("is_submit_test", false);
        // No test has been submitted yet for section 122, so the load fails with the connection
        // snackbar.
        Activity none = CourseScreens.launch(fromIntro);
        assertEquals("Failed to connect to the server.", snackbar(none, none.getWindow().getDecorView()));

        s.server().setMaintenance(true);
        Activity closed = CourseScreens.launch(fromIntro);
        assertEquals("The server is under maintenance. Please try again later.", snackbar(closed, closed.getWindow().getDecorView()));
        // Maintenance is turned off again before submitting, or the submit request itself would be
        // refused.
        s.server().setMaintenance(false);

        // Submits answers straight to the server for all three cards, which the screen then shows
        // as 30 / 30.
        s.request("POST", "api/v2/players/1/submit_testset", "{\"testset_section_id\": 122,"
                + " \"2201\": {\"options\": [2201011]}, \"2202\": {\"options\": [2202011, 2202012]}, \"2203\": {\"words\": [\"Ulaanbaatar\"]}}");
        Activity result = CourseScreens.launch(fromIntro);
        assertTrue(until(result, () -> texts(result).contains("30 / 30")));
        assertTrue(texts(result).containsAll(List.of("Passed: 30 / 30 (pass line 60%)", "Test 1", "Test 2", "Test 3", "Close")));
        // A loaded result hides the post card, which appears only after a submit.
        assertEquals(View.GONE, result.findViewById(ResourceIds.studyCompletePostCard).getVisibility());
        // Close finishes the screen rather than asking for another screen.
        tap(result, result.findViewById(ResourceIds.sectionExitText));
        assertTrue(result.isFinishing());
    }
}
