/*
 * Drives the post-details activity end to end against a test server that each test starts and
 * stops, logged in as saraa, whose token is kept for direct API calls. Each test opens the screen
 * through open, acts through view clicks, and then checks both what the screen shows and what the
 * server holds. The helpers search the live view tree by exact text: find walks the visible views,
 * tap climbs to the nearest view with a click listener, row climbs to the recycler's direct child,
 * and assertOrder compares positions in texts. write, comments and status seed and read server
 * data under the api/v1/players/1/ prefix.
 */
package app.social;

import static app.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The post-details screen's own jobs, with the comment and reply menus,
 * on the screen as the timeline opens it (HomeCardBinder: extra action_id), as saraa (player 1).
 * The screen is tall so that every row of the thread is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class PostDetailsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own support
     * object and server handle.
     */
    final AppTestSupport support = new AppTestSupport();
    /**
     * Set in setUp from the saved login's "token" field. It is the Authorization value for write,
     * comments and status, and openPostErrors writes it back into prefs after swapping in a
     * rejected token.
     */
    String token;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        // saveLogin returns a JSON object, and only its "token" string is kept.
        token = support.saveLogin("saraa", "saraa-pass1").get("token").getAsString();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /**
     * The post, its newest comments, older comments on a tap, a comment's replies on a tap,
     * the whole thread oldest at the top, a new comment at the bottom.
     */
    @Test
    public void openPost_loadOlderComments_expandReplies() throws Exception {
        // Seeded before the screen opens, so this reply comes last in comment 601's reply list
        // once that list is expanded (checked further down).
        write("actions/501/comments/601/replies/", "Thank you!");
        // Ten new comments fill the screen's first page, which leaves the two older comments of
        // post 501 behind a "Show 2 more comments" row; "Starting tomorrow." is one of those older
        // comments and so is not shown yet.
        for (int i = 1; i <= 10; i++) write("actions/501/comments/", "Note " + i);
        HomeCardDetailsActivity a = open(501);
        // The message is the list of shown texts, so a failure prints what the screen held.
        assertTrue(texts(a).toString(), texts(a).containsAll(List.of("Boldoo", "Who else is learning the letters this week?",
                "Liked", "1 liked this", "Show 2 more comments")));
        // The older-comments row sits above the newest comments, which run oldest to newest
        // downwards.
        assertOrder(a, "Show 2 more comments", "Note 1", "Note 2", "Note 9", "Note 10");
        assertFalse(texts(a).contains("Starting tomorrow."));

        // Loading the older comments adds "Me! …", with its own "Show 2 more replies" row, and
        // "Starting tomorrow." above the notes, and it removes the row that was tapped.
        tap(a, "Show 2 more comments");
        // The load is asynchronous, so an assertion made straight after the tap would still see
        // the old list.
        waitUntil(() -> texts(a).contains("Starting tomorrow."));
        assertOrder(a, "Me! Ө and Ү are new for me.", "Show 2 more replies", "Starting tomorrow.", "Note 1", "Note 10");
        assertFalse(texts(a).contains("Show 2 more comments"));

        // The replies open in place under their comment: the earlier reply, then the seeded "Thank
        // you!", and all of them before the next comment.
        tap(a, "Show 2 more replies");
        waitUntil(() -> texts(a).contains("Same here, good luck!"));
        assertOrder(a, "Me! Ө and Ү are new for me.", "Same here, good luck!", "Thank you!", "Starting tomorrow.");
        assertFalse(texts(a).contains("Show 2 more replies"));

        // A comment sent from the bottom input is appended after the newest one, Note 10.
        a.commentPostEditText.setText("Note 11");
        a.commentPostText.performClick();
        waitUntil(() -> texts(a).contains("Note 11"));
        assertOrder(a, "Starting tomorrow.", "Note 10", "Note 11");
    }

    /**
     * Errors: a post that is gone, the server under maintenance, a login no longer valid;
     * older comments when the server can't be reached (the row can be tapped again).
     */
    @Test
    public void openPostErrors() throws Exception {
        // Opening post 999 shows the connection-error text, and the loading layout is hidden on
        // this failure path too.
        HomeCardDetailsActivity a = open(999);
        assertTrue(texts(a).toString(), texts(a).contains(a.getString(R.string.err_failedToConnectToTheServer)));
        assertEquals(View.GONE, a.loadingLayout.getVisibility());

        // Maintenance is switched off again before the next open so that the later steps reach the
        // server.
        support.server.setMaintenance(true);
        a = open(501);
        assertTrue(texts(a).contains(a.getString(R.string.msg_underMaintenance)));
        support.server.setMaintenance(false);

        // With a token the server rejects, the screen starts the home activity and finishes
        // itself.
        prefs().edit().putString("api_token", "no-longer-valid").commit();
        a = open(501);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(G3HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // The real token is restored so that the next open succeeds.
        prefs().edit().putString("api_token", token).commit();
        for (int i = 1; i <= 10; i++) write("actions/501/comments/", "Note " + i);
        HomeCardDetailsActivity b = open(501);
        // The server is stopped after the screen has loaded, so only the older-comments request
        // fails.
        support.stopServer();
        tap(b, "Show 2 more comments");
        waitUntil(() -> texts(b).contains(b.getString(R.string.err_failedToConnectToTheServer)));
        // find returns only visible views, so a non-null result means the row is still shown; its
        // row staying clickable lets the user retry.
        assertTrue(find(b.recyclerView, "Show 2 more comments").isShown());
        assertTrue(row(b, "Show 2 more comments").isClickable());
    }

    /** A comment typed and sent shows in the thread and is at the server; an empty one sends nothing. */
    @Test
    public void commentOnPost() throws Exception {
        // Post 502 is saraa's own post, the one whose delete icon deleteOwnPost expects to be
        // shown.
        HomeCardDetailsActivity a = open(502);
        assertTrue(texts(a).toString(), texts(a).contains("Finished the alphabet section!"));
        // An empty comment must start nothing. settle gives any send time to begin before the test
        // checks that no loading fragment exists and that the button is still clickable.
        a.commentPostEditText.setText("");
        a.commentPostText.performClick();
        settle(300);
        assertNull(a.getFragmentManager().findFragmentByTag("CommentSendLoading"));
        assertTrue(a.commentPostText.isClickable());

        a.commentPostEditText.setText("Well done!");
        a.commentPostText.performClick();
        waitUntil(() -> texts(a).contains("Well done!"));
        // After a successful send the input is cleared and the loading fragment is gone. Each
        // comments call is a fresh request, and the server holds exactly the one typed comment.
        assertEquals("", a.commentPostEditText.getText().toString());
        assertNull(a.getFragmentManager().findFragmentByTag("CommentSendLoading"));
        assertEquals("Well done!", comments(502).get(0).get("text").getAsString());
        assertEquals(1, comments(502).size());
    }

    /** A post that failed to load still takes a comment once the server answers again. */
    @Test
    public void commentAfterThePostFailedToLoad() throws Exception {
        // The post loads under maintenance and fails, and maintenance is lifted before the send,
        // so only the comment request reaches a working server.
        support.server.setMaintenance(true);
        HomeCardDetailsActivity a = open(502);
        support.server.setMaintenance(false);
        a.commentPostEditText.setText("Well done!");
        a.commentPostText.performClick();
        // The cleared input marks the finished send. settle(600) then lets any follow-up work run
        // before the test checks that the screen did not close.
        waitUntil(() -> a.commentPostEditText.getText().length() == 0);
        settle(600);
        assertEquals("Well done!", comments(502).get(0).get("text").getAsString());
        assertFalse(a.isFinishing());
    }

    /**
     * Errors: a comment sent under maintenance stays typed and the snackbar says why; a
     * reply that fails stays typed in its dialog, which stays open.
     */
    @Test
    public void commentAndReplyErrors() throws Exception {
        // The screen opens while the server works and maintenance starts afterwards, so only the
        // sends fail.
        HomeCardDetailsActivity a = open(501);
        support.server.setMaintenance(true);
        a.commentPostEditText.setText("Well done!");
        a.commentPostText.performClick();
        waitUntil(() -> texts(a).contains(a.getString(R.string.msg_underMaintenance)));
        // A failed send keeps the typed text and makes the send button clickable again.
        assertEquals("Well done!", a.commentPostEditText.getText().toString());
        assertTrue(a.commentPostText.isClickable());

        // Searching inside this comment's row taps its own Reply and not the Reply of another
        // comment.
        tap(row(a, "Starting tomorrow."), "Reply");
        settle(200);
        // settle lets the fragment transaction run, so the reply dialog can be found by its tag.
        DialogFragment reply = (DialogFragment) a.getFragmentManager().findFragmentByTag("comment_reply_dialog");
        ((EditText) reply.getDialog().findViewById(R.id.scReplyPostEditText)).setText("Good luck");
        TextView send = reply.getDialog().findViewById(R.id.scReplyPostText);
        send.performClick();
        // The send button becoming clickable again marks the end of the failed request.
        waitUntil(() -> send.isClickable());
        settle(200);
        assertTrue(reply.isAdded());
        assertEquals("Good luck", ((EditText) reply.getDialog().findViewById(R.id.scReplyPostEditText)).getText().toString());
        assertNull(a.getFragmentManager().findFragmentByTag("ReplySendLoading"));
        support.server.setMaintenance(false);
        // The server still lists two comments, and its first comment reports zero replies, so
        // neither the comment nor the reply sent under maintenance was stored.
        assertEquals(2, comments(501).size());
        assertEquals(0, comments(501).get(0).get("reply_count").getAsInt());
    }

    /** Reply on a comment opens the reply dialog; the sent reply shows under the comment. */
    @Test
    public void replyToComment() throws Exception {
        HomeCardDetailsActivity a = open(501);
        tap(row(a, "Me! Ө and Ү are new for me."), "Reply");
        settle(200);
        DialogFragment reply = (DialogFragment) a.getFragmentManager().findFragmentByTag("comment_reply_dialog");
        View dialog = reply.getDialog().getWindow().getDecorView();
        // The reply dialog shows the comment being answered, searched for in the dialog's own
        // window.
        assertNotNull(find(dialog, "Me! Ө and Ү are new for me."));
        TextView send = reply.getDialog().findViewById(R.id.scReplyPostText);

        // an empty reply sends nothing and leaves the dialog usable
        send.performClick();
        // settle gives a send time to start before the test checks that no loading fragment exists
        // and that the button is still clickable.
        settle(300);
        assertNull(a.getFragmentManager().findFragmentByTag("ReplySendLoading"));
        assertTrue(send.isClickable());

        ((EditText) reply.getDialog().findViewById(R.id.scReplyPostEditText)).setText("Thanks!");
        send.performClick();
        waitUntil(() -> texts(a).contains("Thanks!"));
        // A successful reply removes the dialog. It also shows the comment's earlier reply, so the
        // new reply sits after it and before the next comment, even though "Show 2 more replies"
        // was never tapped.
        assertNull(a.getFragmentManager().findFragmentByTag("comment_reply_dialog"));
        assertTrue(texts(a).contains("Same here, good luck!"));
        assertOrder(a, "Me! Ө and Ү are new for me.", "Same here, good luck!", "Thanks!", "Starting tomorrow.");
    }

    /** The delete icon of one's own post asks first; Delete removes it and closes the screen. */
    @Test
    public void deleteOwnPost() throws Exception {
        HomeCardDetailsActivity a = open(502);
        View delete = a.findViewById(R.id.cardDeleteImageView);
        // The delete icon is shown on one's own post (checked here) and hidden on someone else's
        // (checked at the end).
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // getLatestAlertDialog returns the dialog opened most recently, here the confirmation, and
        // its message must be the post-delete string.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirmPostDelete), shadowOf(ask).getMessage().toString());
        // The negative button cancels, and the screen stays open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());

        // The second click opens a new confirmation, which is again the latest dialog, and its
        // positive button deletes the post.
        delete.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        // status reads the raw HTTP code, so the 404 for the deleted post comes back as a number.
        assertEquals(404, status("GET", "actions/502/"));

        // someone else's post has no delete icon
        assertEquals(View.GONE, open(501).findViewById(R.id.cardDeleteImageView).getVisibility());
    }

    /** The more menu of one's own comment and reply deletes it after asking. */
    @Test
    public void deleteOwnCommentAndReply() throws Exception {
        // Adds a reply by saraa to comment 601, so the thread holds a reply that she may delete.
        write("actions/501/comments/601/replies/", "My own reply");
        HomeCardDetailsActivity a = open(501);
        // The more icon stays hidden on comments and replies that belong to other players.
        assertEquals(View.GONE, row(a, "Starting tomorrow.").findViewById(R.id.moreImageView).getVisibility());
        tap(a, "Show 2 more replies");
        waitUntil(() -> texts(a).contains("My own reply"));
        assertEquals(View.GONE, row(a, "Same here, good luck!").findViewById(R.id.moreImageView).getVisibility());

        // The menu opens as a popup window outside the activity's view tree, so it is reached
        // through pickMenuItem.
        row(a, "My own reply").findViewById(R.id.moreImageView).performClick();
        pickMenuItem("Delete");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirmReplyDelete), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(a).contains("My own reply"));
        assertTrue(texts(a).contains("Same here, good luck!"));
        // Comment 601 had one reply before the seed, so one reply left on the server shows that
        // only the seeded reply was deleted.
        assertEquals(1, support.request("GET", "api/v1/players/1/actions/501/comments/601/replies/page/", null, token)
                .getAsJsonArray("results").size());

        // Deleting a comment also removes its replies from the screen, and one comment is left on
        // the server.
        row(a, "Me! Ө and Ү are new for me.").findViewById(R.id.moreImageView).performClick();
        pickMenuItem("Delete");
        ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.confirmCommentDelete), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !texts(a).contains("Me! Ө and Ү are new for me."));
        assertFalse(texts(a).contains("Same here, good luck!"));
        assertTrue(texts(a).contains("Starting tomorrow."));
        assertEquals(1, comments(501).size());
    }

    /** The back arrow and the BACK key close the screen; opened from a push, home opens first. */
    @Test
    public void leaveDetails() throws Exception {
        HomeCardDetailsActivity a = open(501);
        // The back arrow finishes the screen with slide_out_right as its exit animation and starts
        // no other activity.
        a.actionBar.leftArrow.performClick();
        assertTrue(a.isFinishing());
        assertEquals(R.anim.slide_out_right, shadowOf(a).getPendingTransitionExitAnimationResourceId());
        assertNull(shadowOf(a).getNextStartedActivity());

        HomeCardDetailsActivity b = open(501);
        // The BACK key also finishes the screen.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());

        // When is_from_push is set, BACK finishes the screen and starts the home activity.
        HomeCardDetailsActivity c = (HomeCardDetailsActivity) start(new Intent(app(), HomeCardDetailsActivity.class)
                .putExtra("is_from_push", true).putExtra("action_id", 501));
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.isFinishing());
        assertEquals(G3HomeActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------------

    static HomeCardDetailsActivity open(int actionId) {
        // Starts the screen the way the timeline does, with only the action_id extra.
        HomeCardDetailsActivity a = (HomeCardDetailsActivity) start(
                new Intent(app(), HomeCardDetailsActivity.class).putExtra("action_id", actionId));
        // The loading layout is hidden both after a success and after an error, so this wait ends
        // in either case. awaitTasks and settle then let the remaining background loads finish.
        waitUntil(() -> a.loadingLayout.getVisibility() == View.GONE);
        awaitTasks();
        settle(300);
        return a;
    }

    /** Writes a comment or reply as saraa straight to the server. */
    void write(String path, String text) throws Exception {
        // POSTs a {"text": …} body under player 1. For example, "actions/501/comments/" goes to
        // api/v1/players/1/actions/501/comments/.
        support.request("POST", "api/v1/players/1/" + path, "{\"text\":\"" + text + "\"}", token);
    }

    /**
     * Returns the first page of the post's comments in the server's order. Every call is a new
     * request.
     */
    List<JsonObject> comments(int actionId) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        support.request("GET", "api/v1/players/1/actions/" + actionId + "/comments/page/", null, token)
                .getAsJsonArray("results").forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /**
     * Uses HttpURLConnection directly. getResponseCode returns 4xx codes such as 404 as numbers
     * instead of throwing.
     */
    int status(String method, String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(support.server.url + "api/v1/players/1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Token " + token);
        return c.getResponseCode();
    }

    /** The shown view with exactly this text, or null. */
    static View find(View v, String text) {
        // An invisible view hides its whole subtree. The search runs depth-first and returns the
        // first exact match in child order.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static void tap(HomeCardDetailsActivity a, String text) {
        // Searches the whole window, not only the thread list.
        tap(a.getWindow().getDecorView(), text);
    }

    /** Taps the text, or the row around it that takes the tap. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\"", v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The thread shows these texts in this order, top to bottom. */
    static void assertOrder(HomeCardDetailsActivity a, String... inOrder) {
        // texts lists the texts top to bottom, and assertOrder checks each neighbouring pair by
        // first occurrence.
        List<String> shown = texts(a);
        // If a later text is missing, indexOf returns -1 and the check fails, so every text must
        // be present. For example ("A","B","C") checks A before B and B before C.
        for (int i = 1; i < inOrder.length; i++)
            assertTrue(shown.toString(), shown.contains(inOrder[i - 1]) && shown.indexOf(inOrder[i - 1]) < shown.indexOf(inOrder[i]));
    }

    /** The row of the thread that shows this text. */
    static View row(HomeCardDetailsActivity a, String text) {
        View v = find(a.recyclerView, text);
        assertNotNull("no row \"" + text + "\" in " + texts(a), v);
        while (v.getParent() != a.recyclerView) v = (View) v.getParent();
        return v;
    }

    /** Taps an item of the shown popup menu (an AppCompat PopupMenu is a window of its own). */
    static void pickMenuItem(String title) throws Exception {
        // settle lets the popup window appear.
        settle(100);
        // WindowManagerGlobal's mViews holds the root view of every window. The list is copied so
        // that the loop does not see windows opened or closed by the click.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") List<View> windows = new ArrayList<>((List<View>) f.get(global));
        // The newest windows come last, so searching backwards finds the popup before the
        // activity's own window.
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = findList(windows.get(w));
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Adapter items are MenuItems, and their titles are compared as strings.
                if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                    settle(100);
                    return;
                }
            }
        }
        // Fails only after no window has offered a matching item.
        fail("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView, whether or not it is visible.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }
}
