/*
 * Robolectric tests that answer each kind of question card and then read from the server what was
 * stored. Each test opens a card with StudyCards and drives it by clicking, typing or advancing
 * the main looper. It then calls progress to fetch that card's is_correct and answer fields from
 * the server. The static helpers find views by id, or by visible text through depth-first
 * searches. The answer button is the activity's next button, so its label and enabled state show
 * which stage the card is at. cards.maintenance switches the server's 503 mode on and off inside a
 * test.
 */
package app.study;

import static app.study.StudyCards.settle;
import static app.testing.AppTestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowInstrumentation;

import app.home.AbstractStudyCardActivity;
import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import obrirex.castalia.com.obrirex._025_ScFillBlankNeo;
import obrirex.castalia.com.obrirex._026_FillBlankChoice;
import obrirex.castalia.com.obrirex._028_ScChoiceNeo;
import obrirex.castalia.com.obrirex._029_ScReorderNeo;
import obrirex.castalia.com.obrirex._031_ScReportNeo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The question cards (choice, survey, blanks, word order, report) and their timer. */
@RunWith(RobolectricTestRunner.class)
public class QuizCardTest {
    final StudyCards cards = new StudyCards();

    @Before
    public void setUp() throws Exception {
        cards.start();
    }

    @After
    public void tearDown() {
        cards.support.stopServer();
    }

    /**
     * A choice enables the answer button; a wrong answer, then a right one, are shown and
     * sent (a 503 is told and the answer can be sent again); the button then leads on.
     */
    @Test
    public void answerChoiceCard() throws Exception {
        Activity card = cards.open(1, 1103);
        settle();
        // Card 1103 has to open as the choice card class.
        assertEquals(_028_ScChoiceNeo.class, card.getClass());
        TextView answer = answerButton(card);
        assertFalse(answer.isEnabled());
        // Ж is a wrong option here; the result below reads Incorrect.
        choice(card, "Ж").performClick();
        assertTrue(answer.isEnabled());
        answer.performClick();
        settle();
        assertEquals("Incorrect", result(card));
        // progress reads from the server, so this checks that the answer was sent, not only shown.
        assertFalse(progress(111, 1103).get("is_correct").getAsBoolean());
        // After an answer, the same button becomes Next.
        assertEquals("Next", answer.getText().toString());

        // Reopens the card for a second try.
        card = cards.open(1, 1103);
        settle();
        answer = answerButton(card);
        choice(card, "Ө").performClick();
        // Maintenance is switched on before sending, so this answer meets a 503.
        cards.maintenance(true);
        answer.performClick();
        settle();
        assertTrue(AppTestSupport.snackbars(card).contains(card.getString(R.string.msg_underMaintenance)));
        cards.maintenance(false);
        // Still false, because the send that met the 503 stored nothing new.
        assertFalse(progress(111, 1103).get("is_correct").getAsBoolean());
        // The same button sends the answer again, now with the server back.
        answer.performClick();
        settle();
        assertEquals("Correct", result(card));
        assertTrue(progress(111, 1103).get("is_correct").getAsBoolean());
        // A third press leads on to the next activity, the typed fill-blank card.
        answer.performClick();
        assertEquals(_025_ScFillBlankNeo.class, nextActivity().getClass());
    }

    /** A survey card sends the choice and locks the choices. */
    @Test
    public void answerSurveyCard() throws Exception {
        Activity card = cards.open(1, 2101);
        settle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.scSurveyLayout).getVisibility());
        TextView answer = answerButton(card);
        choice(card, "Words").performClick();
        answer.performClick();
        settle();
        // options holds the id of the chosen option, 2101012 for Words.
        assertEquals("[2101012]", progress(121, 2101).getAsJsonObject("answer").get("options").toString());
        // After sending, the choices are locked, so another option such as Letters is disabled.
        assertFalse(choice(card, "Letters").isEnabled());
        assertEquals("Next", answer.getText().toString());
    }

    /** The blank is numbered in the text; typed answers are checked, sent and can be compared with the right one. */
    @Test
    public void fillBlanksByTyping() throws Exception {
        Activity card = cards.open(1, 1104);
        settle();
        assertEquals(_025_ScFillBlankNeo.class, card.getClass());
        // The blank is shown as (1) in the body html.
        assertTrue(AppTestSupport.bodyHtml(card.getWindow().getDecorView()).contains("The capital of Mongolia is (1)."));
        TextView answer = answerButton(card);
        assertFalse(answer.isEnabled());
        // The depth-first search in child order returns the first EditText in the body, which is
        // the first blank.
        EditText blank = firstEditText(card.findViewById(R.id.scCardBodyLayout));
        blank.setText("Darkhan");
        assertTrue(answer.isEnabled());
        answer.performClick();
        settle();
        assertEquals("Incorrect", result(card));
        assertFalse(blank.isEnabled());
        TextView toggle = card.findViewById(R.id.scQuizSwitchResult);
        // The toggle puts the accepted answers, joined by //, into the blank, and changes its own
        // label to Show my answer.
        toggle.performClick();
        assertEquals("Улаанбаатар//Ulaanbaatar//Ulan Bator", blank.getText().toString());
        assertEquals("Show my answer", toggle.getText().toString());
        // The server keeps what was typed, not the right answer that the toggle shows.
        assertEquals("[\"Darkhan\"]", progress(111, 1104).getAsJsonObject("answer").get("words").toString());

        card = cards.open(1, 1104);
        settle();
        // Lower-case ulaanbaatar is accepted below, so for this answer the check ignores case.
        firstEditText(card.findViewById(R.id.scCardBodyLayout)).setText("ulaanbaatar");
        answerButton(card).performClick();
        settle();
        assertEquals("Correct", result(card));
        assertTrue(progress(111, 1104).get("is_correct").getAsBoolean());
    }

    /** Words tapped in order fill the holders; a filled holder can be emptied; the order is checked and sent. */
    @Test
    public void reorderWords() throws Exception {
        Activity card = cards.open(1, 1202);
        settle();
        assertEquals(_029_ScReorderNeo.class, card.getClass());
        StudyCards.followFocus(card);
        TextView answer = answerButton(card);
        assertFalse(answer.isEnabled());
        // Tapping a word fills the first empty holder, so holder 1 gets байна.
        word(card, "байна").performClick();
        assertEquals("байна", holder(card, 1).getText().toString());
        assertTrue(answer.isEnabled());
        ((View) holder(card, 1).getParent()).performClick();
        assertEquals("1", holder(card, 1).getText().toString());
        assertFalse(answer.isEnabled());
        // Tapping the three words in order fills holders 1 to 3, the last one with уу.
        for (String w : List.of("Сайн", "байна", "уу")) word(card, w).performClick();
        assertEquals("уу", holder(card, 3).getText().toString());
        answer.performClick();
        settle();
        assertEquals("Correct", result(card));
        // The words are sent as a JSON array in holder order.
        assertEquals("[\"Сайн\",\"байна\",\"уу\"]", progress(112, 1202).getAsJsonObject("answer").get("words").toString());
    }

    /** A blank filled by picking a word: a wrong pick is shown, and the right word on the toggle. */
    @Test
    public void fillBlankByPickingWords() throws Exception {
        Activity card = cards.open(1, 1203);
        settle();
        assertEquals(_026_FillBlankChoice.class, card.getClass());
        StudyCards.followFocus(card);
        assertTrue(AppTestSupport.bodyHtml(card.getWindow().getDecorView()).contains("Баярлалаа means (1)."));
        // good night is the wrong pick; the right word, thank you, only appears after the toggle
        // is pressed.
        word(card, "good night").performClick();
        answerButton(card).performClick();
        settle();
        assertEquals("Incorrect", result(card));
        assertFalse(progress(112, 1203).get("is_correct").getAsBoolean());
        card.findViewById(R.id.scQuizSwitchResult).performClick();
        assertEquals("thank you", holder(card, 1).getText().toString());
    }

    /** A report can be sent once written; a survey report the same way. */
    @Test
    public void writeReport() throws Exception {
        Activity card = cards.open(1, 2103);
        settle();
        assertEquals(_031_ScReportNeo.class, card.getClass());
        TextView answer = answerButton(card);
        EditText report = card.findViewById(R.id.reportEditText);
        assertFalse(answer.isEnabled());
        report.setText("Би Саран. Би арван хоёр настай. Би уулзахад таатай байна.");
        // The button follows the text: it is enabled when there is text and disabled again once
        // the text is cleared.
        assertTrue(answer.isEnabled());
        report.setText("");
        assertFalse(answer.isEnabled());
        report.setText("Би Саран. Би арван хоёр настай.");
        answer.performClick();
        settle();
        assertEquals("Би Саран. Би арван хоёр настай.", progress(121, 2103).getAsJsonObject("answer").get("report").getAsString());
        // The report is locked once it has been sent.
        assertFalse(report.isEnabled());
        assertEquals("Next", answer.getText().toString());

        // Card 2102 is the survey report, which is sent the same way.
        card = cards.open(1, 2102);
        settle();
        ((EditText) card.findViewById(R.id.reportEditText)).setText("More listening, please.");
        answerButton(card).performClick();
        settle();
        assertEquals("More listening, please.", progress(121, 2102).getAsJsonObject("answer").get("report").getAsString());
    }

    /** The timer counts the limit down, goes on over a pause, and at 0 sends what is chosen (nothing). */
    @Test
    public void quizTimer() throws Exception {
        Activity card = cards.open(1, 1103);
        settle();
        TextView count = card.findViewById(R.id.timerCount);
        idleFor(10);
        assertEquals("20", count.getText().toString());
        // Pausing and then resuming must not reset or stop the count: one more second takes it
        // from 20 to 19.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(card);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(card);
        idleFor(1);
        assertEquals("19", count.getText().toString());
        // 25 more seconds go past zero (19 - 25 < 0), so the count stops at 0 and what is chosen,
        // nothing, is sent.
        idleFor(25);
        settle();
        assertEquals("0", count.getText().toString());
        assertEquals("Incorrect", result(card));
        // Nothing was chosen, so options is an empty array.
        assertEquals("[]", progress(111, 1103).getAsJsonObject("answer").get("options").toString());
    }

    /**
     * Advances the main looper's clock and runs each task that falls due, so timers tick without
     * real waiting.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** saraa's progress on the card as the server keeps it. */
    JsonObject progress(int sectionId, int cardId) throws Exception {
        JsonObject card = cards.card(sectionId, cardId);
        JsonObject out = new JsonObject();
        out.add("is_correct", card.get("is_correct"));
        out.add("answer", card.get("answer"));
        return out;
    }

    static TextView answerButton(Activity card) {
        // The cast requires every quiz card activity to extend AbstractStudyCardActivity.
        return ((AbstractStudyCardActivity) card).getNextButton();
    }

    static String result(Activity card) {
        return ((TextView) card.findViewById(R.id.scQuizResultText)).getText().toString();
    }

    static CompoundButton choice(Activity card, String text) {
        // Searches the card body for a CompoundButton whose text matches the option exactly.
        return (CompoundButton) find(card.findViewById(R.id.scCardBodyLayout), text, CompoundButton.class);
    }

    static TextView word(Activity card, String text) {
        return (TextView) find(card.findViewById(R.id.quizReorderItemLayout), text, TextView.class);
    }

    static TextView holder(Activity card, int number) {
        // Holder views are looked up by an id equal to their position, starting at 1.
        return card.findViewById(R.id.quizReorderHolderLayout).findViewById(number).findViewById(R.id.reorderHolderText);
    }

    /**
     * Searches depth-first in child order and returns null when the tree holds no EditText.
     */
    static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static View find(View v, String text, Class<?> type) {
        // The cast holds because each type passed in here is TextView or one of its subclasses;
        // the text has to match exactly.
        if (type.isInstance(v) && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
