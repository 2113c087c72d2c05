/*
 * Checks the like toggles and like lists on post 501's detail screen, reusing open, row and tap
 * from PostDetailsTest to open the post and find a row by its text. Each toggle is clicked, the
 * test waits for its label to switch between Like and Liked, then compares the count text with the
 * server's answer fetched with the saved token. likers opens the like-list dialog by fragment tag,
 * waits for loading to end, reads the names, closes the list and asserts the fragment is gone. The
 * h4000dp qualifier gives a 4000dp-tall screen.
 */
package app.social;

import static app.social.PostDetailsTest.open;
import static app.social.PostDetailsTest.row;
import static app.social.PostDetailsTest.tap;
import static app.testing.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

import java.util.List;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Like and unlike the post, a comment and a reply; see who liked each. As saraa. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class LikesTest {
    final AppTestSupport support = new AppTestSupport();
    String token;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        token = support.saveLogin("saraa", "saraa-pass1").get("token").getAsString();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /** Each like text flips the like at the server and shows the new state and count. */
    @Test
    public void likeAndUnlike() throws Exception {
        HomeCardDetailsActivity a = open(501);
        // The reply is hidden behind the show-more text, so it is expanded before any reply row is
        // looked up.
        tap(a, "Show 1 more replies");
        waitUntil(() -> texts(a).contains("Same here, good luck!"));

        // the post: saraa liked it, the only one
        View post = row(a, "Who else is learning the letters this week?");
        // Unliking the post turns the label to Like, hides the liked-member text and clears liked
        // at the server.
        likeText(post).performClick();
        waitUntil(() -> "Like".equals(likeText(post).getText().toString()));
        assertEquals(View.GONE, post.findViewById(R.id.cardLikedMemberText).getVisibility());
        assertFalse(liked("actions/501/"));
        // Liking again restores the count to one.
        likeText(post).performClick();
        waitUntil(() -> "Liked".equals(likeText(post).getText().toString()));
        assertEquals("1 liked this", ((TextView) post.findViewById(R.id.cardLikedMemberText)).getText().toString());
        assertTrue(liked("actions/501/"));

        // a comment bold liked
        View comment = row(a, "Me! Ө and Ү are new for me.");
        // The comment starts unliked; liking it raises its count from 1 to 2, and unliking lowers
        // it back to 1.
        assertEquals("Like", likeToggle(comment).getText().toString());
        likeToggle(comment).performClick();
        waitUntil(() -> "Liked".equals(likeToggle(comment).getText().toString()));
        assertEquals("2 liked this", ((TextView) comment.findViewById(R.id.likedMemberText)).getText().toString());
        assertTrue(likedComment(601));
        likeToggle(comment).performClick();
        waitUntil(() -> "Like".equals(likeToggle(comment).getText().toString()));
        assertEquals("1 liked this", ((TextView) comment.findViewById(R.id.likedMemberText)).getText().toString());
        assertFalse(likedComment(601));

        // a reply saraa liked
        View reply = row(a, "Same here, good luck!");
        // The reply starts liked; unliking it must bring its like_count to 0 at the server, where
        // it is the first result of the replies page.
        likeToggle(reply).performClick();
        waitUntil(() -> "Like".equals(likeToggle(reply).getText().toString()));
        assertEquals(View.GONE, reply.findViewById(R.id.likedMemberText).getVisibility());
        assertEquals(0, support.request("GET", "api/v1/players/1/actions/501/comments/601/replies/page/", null, token)
                .getAsJsonArray("results").get(0).getAsJsonObject().get("like_count").getAsInt());
    }

    /** A like under maintenance keeps the state and says why; so does the list of who liked. */
    @Test
    public void likeErrors() throws Exception {
        HomeCardDetailsActivity a = open(501);
        // Under maintenance the like must keep its Like label and show the maintenance message
        // among the screen's texts.
        support.server.setMaintenance(true);
        View comment = row(a, "Me! Ө and Ү are new for me.");
        likeToggle(comment).performClick();
        waitUntil(() -> texts(a).contains(a.getString(R.string.msg_underMaintenance)));
        assertEquals("Like", likeToggle(comment).getText().toString());

        // The list under maintenance shows no names and a toast with the connection-error text.
        assertEquals(List.of(), likers(a, comment.findViewById(R.id.likedMemberText)));
        assertEquals(a.getString(R.string.err_failedToConnectToTheServer), ShadowToast.getTextOfLatestToast());
        support.server.setMaintenance(false);
        // After maintenance is lifted the server still has the comment unliked, so the failed
        // click changed nothing.
        assertFalse(likedComment(601));
    }

    /** "N liked this" of the post, a comment and a reply lists who liked it; X closes the list. */
    @Test
    public void seeWhoLiked() throws Exception {
        HomeCardDetailsActivity a = open(501);
        tap(a, "Show 1 more replies");
        waitUntil(() -> texts(a).contains("Same here, good luck!"));

        // Each list names exactly the members who liked that item.
        assertEquals(List.of("Saraa Bat"), likers(a, row(a, "Who else is learning the letters this week?").findViewById(R.id.cardLikedMemberText)));
        assertEquals(List.of("Boldoo"), likers(a, row(a, "Me! Ө and Ү are new for me.").findViewById(R.id.likedMemberText)));
        assertEquals(List.of("Saraa Bat"), likers(a, row(a, "Same here, good luck!").findViewById(R.id.likedMemberText)));
    }

    /** Taps "N liked this", reads the names the list shows, and closes it with X. */
    static List<String> likers(HomeCardDetailsActivity a, View likedText) {
        likedText.performClick();
        settle(200);
        DialogFragment list = (DialogFragment) a.getFragmentManager().findFragmentByTag("like_details_dialog");
        View window = list.getDialog().getWindow().getDecorView();
        // Names are read only after the loading layout is gone, so an empty list means the load
        // ended with nothing to show.
        waitUntil(() -> window.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        settle(200);
        List<String> names = texts(window.findViewById(R.id.likedMemberList));
        window.findViewById(R.id.closeIconText).performClick();
        settle(200);
        assertNull(a.getFragmentManager().findFragmentByTag("like_details_dialog"));
        return names;
    }

    static TextView likeText(View post) {
        return post.findViewById(R.id.cardLikeText);
    }

    static TextView likeToggle(View comment) {
        return comment.findViewById(R.id.likeToggleText);
    }

    boolean liked(String path) throws Exception {
        // The path is relative to player 1's endpoints; the answer's liked field says whether the
        // saved user likes it.
        return support.request("GET", "api/v1/players/1/" + path, null, token).get("liked").getAsBoolean();
    }

    boolean likedComment(int id) throws Exception {
        // Scans only the first page of post 501's comments and fails with an AssertionError if the
        // id is not on it.
        for (var e : support.request("GET", "api/v1/players/1/actions/501/comments/page/", null, token).getAsJsonArray("results")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsInt() == id) return c.get("liked").getAsBoolean();
        }
        throw new AssertionError("no comment " + id);
    }
}
