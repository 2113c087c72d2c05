/*
 * Robolectric tests for the completion screen, which is reached by answering the last card of
 * section 111 and pressing Next. finishTheAlphabet and lastCardAnswered drive the typed-answer
 * card 1104 up to that screen, and section reads a section's status back from the course endpoint.
 * The tests then tap the post, edit and exit controls. They check the server's timeline, the
 * snackbars shown on a 503 or 500, and the activity that each choice starts.
 */
package app.study;

import static app.study.StudyCards.settle;
import static app.study.StudyCards.started;
import static app.study.StudyCards.tap;
import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.config.error.ConnectionFailedException;
import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex.StudyCardActivityNeo;
import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex._033_StudyCompleteNeo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finishing a section, posting about it, and choosing what to do next. */
@RunWith(RobolectricTestRunner.class)
public class SectionCompleteTest {
    final StudyCards cards = new StudyCards();

    @Before
    public void setUp() throws Exception {
        cards.start();
    }

    @After
    public void tearDown() {
        cards.support.stopServer();
    }

    /** Next on the section's last card completes it; the post is ready, can be edited and goes to the timeline. */
    @Test
    public void finishSectionAndPost() throws Exception {
        Activity done = finishTheAlphabet();
        settle();
        // A status of 2 for section 111 shows that the completion was sent to the server.
        assertEquals(2, section(111).get("status").getAsInt());
        EditText text = done.findViewById(R.id.cardCommentText);
        // Before any edit, the post text is already filled in.
        assertEquals("I finished \"The alphabet\" of Mongolian script basics!", text.getText().toString());
        tap(done, R.id.cardEditButton);
        // The edit button moves focus into the text.
        assertTrue(text.isFocused());
        text.setText("I can read all 35 letters now!");
        tap(done, R.id.cardPostToTimeline);
        settle();
        assertEquals("Posted", ((TextView) done.findViewById(R.id.cardPostToTimeline)).getText().toString());
        // After posting, the text is locked.
        assertFalse(text.isEnabled());
        // Reads the timeline straight from the server, to show that the edited text was posted.
        assertTrue(cards.support.request("GET", "api/v3/players/1/timeline", null, cards.token).toString()
                .contains("I can read all 35 letters now!"));
    }

    /**
     * At 503 the completion and the post say the server is under maintenance and the post card
     * still shows; a failed post says what failed and can be sent again.
     */
    @Test
    public void finishSectionErrors() throws Exception {
        Activity last = lastCardAnswered();
        // Maintenance is switched on before Next, so the completion meets a 503, yet the
        // completion screen still opens.
        cards.maintenance(true);
        QuizCardTest.answerButton(last).performClick();
        Activity done = nextActivity();
        settle();
        assertTrue(AppTestSupport.snackbars(done).contains(done.getString(R.string.msg_underMaintenance)));
        assertEquals(View.VISIBLE, done.findViewById(R.id.studyCompletePostCard).getVisibility());
        // With the completion failed, no ready-made post text is put in.
        assertEquals("", ((EditText) done.findViewById(R.id.cardCommentText)).getText().toString());

        QuizCardTest.idleFor(4); // the snackbar's time is up
        tap(done, R.id.cardPostToTimeline);
        assertTrue(AppTestSupport.snackbarShows(done, done.getString(R.string.msg_underMaintenance)));
        // The post button stays clickable after the 503, so the post can be sent again.
        assertTrue(done.findViewById(R.id.cardPostToTimeline).isClickable());

        cards.maintenance(false);
        QuizCardTest.idleFor(4); // the snackbar's time is up
        // failing makes the actions endpoint answer 500; a later call with 0 clears that.
        cards.support.failing("api/v1/players/1/actions", 500);
        ((EditText) done.findViewById(R.id.cardCommentText)).setText("Done!");
        tap(done, R.id.cardPostToTimeline);
        settle();
        // The expected text is built the same way the app builds it, from a
        // ConnectionFailedException for 500.
        assertTrue(AppTestSupport.snackbars(done).contains(new ConnectionFailedException(done, 500).message));
        // After a failed post, the button goes back to its Post to timeline label.
        assertEquals("Post to timeline", ((TextView) done.findViewById(R.id.cardPostToTimeline)).getText().toString());
        cards.support.failing("api/v1/players/1/actions", 0);
        tap(done, R.id.cardPostToTimeline);
        settle();
        assertEquals("Posted", ((TextView) done.findViewById(R.id.cardPostToTimeline)).getText().toString());
    }

    /** What next: continue opens the next card to study through PrepareStudyCard; the chapter list opens the course. */
    @Test
    public void chooseWhatToDoNext() throws Exception {
        Activity done = finishTheAlphabet();
        settle();
        tap(done, R.id.sectionExitText);
        settle();
        // The exit dialog is found by its fragment tag.
        Dialog exit = ((DialogFragment) done.getFragmentManager().findFragmentByTag("SectionExitDialog")).getDialog();
        exit.findViewById(R.id.toChapterListText).performClick();
        Intent chapters = started(done);
        assertEquals(_015_InCourse.class.getName(), chapters.getComponent().getClassName());
        // course_id 1 is the course of the finished section.
        assertEquals(1, chapters.getIntExtra("course_id", -1));

        // The first choice left the screen for the chapter list, so the completion screen is
        // reached again to test the second choice.
        done = finishTheAlphabet();
        settle();
        tap(done, R.id.sectionExitText);
        settle();
        exit = ((DialogFragment) done.getFragmentManager().findFragmentByTag("SectionExitDialog")).getDialog();
        exit.findViewById(R.id.toNextSectionText).performClick();
        Activity loading = nextActivity();
        assertEquals(PrepareStudyCard.class, loading.getClass());
        // Continue also finishes the completion screen.
        assertTrue(done.isFinishing());
        Activity next = nextActivity();
        settle();
        assertEquals(StudyCardActivityNeo.class, next.getClass());
        // The next card to study is 1 / 5, the first card of the next section.
        assertTrue(texts(next).containsAll(java.util.List.of("1 / 5", "Listen: greetings")));
    }

    /** The last card of "The alphabet" answered, then its Next: the completion screen. */
    Activity finishTheAlphabet() throws Exception {
        Activity last = lastCardAnswered();
        QuizCardTest.answerButton(last).performClick();
        Activity done = nextActivity();
        assertEquals(_033_StudyCompleteNeo.class, done.getClass());
        return done;
    }

    /**
     * Types a correct answer into the last card and sends it, which leaves the answer button ready
     * to lead on.
     */
    Activity lastCardAnswered() throws Exception {
        Activity last = cards.open(1, 1104);
        settle();
        QuizCardTest.firstEditText(last.findViewById(R.id.scCardBodyLayout)).setText("Ulaanbaatar");
        QuizCardTest.answerButton(last).performClick();
        settle();
        return last;
    }

    JsonObject section(int id) throws Exception {
        // Walks the sections of every chapter in course 1 and returns the first one whose id
        // matches; if none matches, the test fails.
        for (com.google.gson.JsonElement ch : cards.support.request("GET", "api/v1/players/1/courses/1/", null, cards.token).getAsJsonArray("chapters"))
            for (com.google.gson.JsonElement s : ch.getAsJsonObject().getAsJsonArray("sections"))
                if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject();
        throw new AssertionError("no section " + id);
    }
}
