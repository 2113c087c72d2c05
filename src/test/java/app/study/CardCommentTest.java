/*
 * Tests the comment area under a study card, using StudyCards to start the server, open card 1101
 * for player 1 and reach the server with its token. readPostAndLikeComments walks the whole flow
 * on one card: reading the summary, a refused and an accepted post, a like and the list of likers,
 * then a post during maintenance. loadMoreComments first adds three comments through the server so
 * that the summary leaves some out, then expands them. bodies and comment read the comment list's
 * rows by their body text and skip rows that have none.
 */
package app.study;

import static app.study.StudyCards.settle;
import static app.study.StudyCards.tap;
import static app.testing.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.testing.AppTestSupport;

import java.util.List;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import obrirex.castalia.com.obrirex.customparts.StudyCardCommentAreaLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comments under a learning card. */
@RunWith(RobolectricTestRunner.class)
public class CardCommentTest {
    final StudyCards cards = new StudyCards();

    @Before
    public void setUp() throws Exception {
        cards.start();
    }

    @After
    public void tearDown() {
        // The server belongs to cards.support, so it is stopped through it.
        cards.support.stopServer();
    }

    /**
     * Read the summary, post a comment (an empty one is refused, a 503 is told), like one and see
     * who liked it.
     */
    @Test
    public void readPostAndLikeComments() throws Exception {
        // The same card that the comments API paths below use (section 111, card 1101).
        Activity card = cards.open(1, 1101);
        settle();
        // The summary shows three comments in this order.
        assertEquals(List.of("Ө sounds like the u in 'fur'.", "Thanks, that helps.", "And Ү?"), bodies(card));

        // Posting with empty input is refused with a snackbar.
        tap(card, R.id.scCommentPostText);
        settle();
        assertTrue(AppTestSupport.snackbars(card).contains(card.getString(R.string.scCommentStrNothing)));
        EditText input = card.findViewById(R.id.scCommentPostEditText);
        input.setText("Ү sounds like the u in 'flute'.");
        tap(card, R.id.scCommentPostText);
        settle();
        assertEquals("Ү sounds like the u in 'flute'.", bodies(card).get(0));
        // The input is cleared after a successful post.
        assertEquals("", input.getText().toString());
        // The server's summary also reports the new comment as the latest one.
        assertEquals("Ү sounds like the u in 'flute'.", cards.support.request("GET", "api/v1/players/1/sections/111/cards/1101/comments/summary/", null, cards.token)
                .getAsJsonObject("latest_comment").get("text").getAsString());

        View latest = comment(card, "And Ү?");
        TextView like = latest.findViewById(R.id.likeToggleText);
        assertEquals("Like", like.getText().toString());
        like.performClick();
        settle();
        assertEquals("Liked", like.getText().toString());
        TextView liked = latest.findViewById(R.id.likedMemberText);
        // One like makes the count read "1 liked this".
        assertEquals("1 liked this", liked.getText().toString());
        liked.performClick();
        settle();
        // The dialog listing who liked the comment is found by its fragment tag.
        DialogFragment who = (DialogFragment) card.getFragmentManager().findFragmentByTag("cp_dialog__like_details_dialog");
        assertTrue(AppTestSupport.texts(who.getDialog().getWindow().getDecorView()).contains("Saraa Bat"));
        who.dismiss();

        // Maintenance is turned on so the next post is refused.
        cards.maintenance(true);
        input.setText("Once more");
        tap(card, R.id.scCommentPostText);
        settle();
        assertTrue(AppTestSupport.snackbars(card).contains(card.getString(R.string.msg_underMaintenance)));
        // The text is kept after the refusal, so the user can send it again.
        assertEquals("Once more", input.getText().toString());
    }

    /** Comments left out of the summary come in when their row is tapped, in their place. */
    @Test
    public void loadMoreComments() throws Exception {
        for (String text : List.of("Four", "Five", "Six")) {
            // Posted through the API with the card's token before the card opens, giving six
            // comments.
            cards.support.request("POST", "api/v1/players/1/sections/111/cards/1101/comments/", "{\"text\":\"" + text + "\"}", cards.token);
        }
        Activity card = cards.open(1, 1101);
        settle();
        // With six comments, the summary shows the first two and the newest, and the three in
        // between are left out.
        assertEquals(List.of("Ө sounds like the u in 'fur'.", "Thanks, that helps.", "Six"), bodies(card));
        // The omission row counts the three hidden comments; tapping the row, the parent of that
        // text, loads them.
        assertTrue(texts(card).contains("Show 3 more comments"));
        ((View) card.findViewById(R.id.commentOmissionText).getParent()).performClick(); // the row
        settle();
        // The loaded comments take their place between the second and the newest, in the order
        // they were posted.
        assertEquals(List.of("Ө sounds like the u in 'fur'.", "Thanks, that helps.", "And Ү?", "Four", "Five", "Six"), bodies(card));
        assertFalse(texts(card).contains("Show 3 more comments"));
    }

    static List<String> bodies(Activity card) {
        StudyCardCommentAreaLayout list = card.findViewById(R.id.scCommentList);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView body = list.getChildAt(i).findViewById(R.id.commentBodyText);
            // Rows without a body text view are skipped, so other kinds of row add no entry.
            if (body != null) out.add(body.getText().toString());
        }
        return out;
    }

    static View comment(Activity card, String body) {
        StudyCardCommentAreaLayout list = card.findViewById(R.id.scCommentList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.commentBodyText);
            if (t != null && t.getText().toString().equals(body)) return list.getChildAt(i);
        }
        // Throws instead of returning null, so a missing comment fails at the lookup itself.
        throw new AssertionError("no comment " + body);
    }
}
