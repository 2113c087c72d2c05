/*
 * Shows one post with its comments and replies in a RecyclerView backed by a single mixed list,
 * items. onCreate starts a loader for the post, and onLoadFinished lays the list out as post,
 * null, null before loadComments inserts comments from index 3. loadReplies and collapseReplies
 * swap Range placeholder rows for pages of Entry replies. Binders handed to CommentAdapter fill
 * each row type and attach like, menu and paging listeners. The request tasks in this package edit
 * items and the adapter directly, so list positions are state every one of them must keep
 * consistent.
 */
package obrirex.castalia.com.obrirex;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.CardActionClickListener2;
import app.home.CommentReplyClickListener;
import app.home.ItemPositionRunnable;
import app.home.LikeDetailsClickListener;
import app.home.LikeDetailsClickListener2;
import app.home.LikeToggleClickListener;
import app.home.LikedPeopleClickListener;
import app.home.ScrollToLastRunnable;
import app.home.StudyCardClickListener2;
import app.api.loaders.ActionDetailLoader;
import app.api.loaders.BaseLoader;
import app.api.loaders.CommentPostTask;
import app.api.loaders.CommentsPageTask;
import app.api.loaders.ReplyPageTask;
import app.config.error.ConnectionFailedException;
import app.common.DismissHandler;
import app.study.nav.event.ScreenEvents;
import app.theme.ThemeColors;
import app.courses.model.Bundle2;
import app.courses.model.Entry;
import app.courses.model.Lesson.Challenge;
import app.courses.model.Range;
import app.courses.model.Schedule;
import app.parser.AppUtils;
import app.prefs.SettingsKt;
import app.ui.ProgressDialog;
import app.ui.adapters.CommentAdapter;
import app.ui.adapters.CommentOmissionViewHolder;
import app.ui.adapters.CommentViewHolder;
import app.ui.adapters.HomeCardViewHolder;
import app.ui.adapters.ReplyOmissionViewHolder;
import app.ui.adapters.ReplyViewHolder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import obrirex.castalia.com.obrirex.customparts.G3TabActionBar;

import app.parser.ModelParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader callbacks for the post detail request, started with loader id 0 in onCreate.
 */
public class HomeCardDetailsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<JSONObject> {

    public View loadingLayout;
    public RecyclerView recyclerView;
    public CommentAdapter adapter;
    /**
     * Mixed row list: index 0 is the post (Challenge), index 1 is null, and index 2 is null until
     * removed. After those come Schedule comments, each followed by its Entry replies and Range
     * rows. The delete tasks and the binders read and change it directly, so every insert or
     * remove is paired with an adapter notification.
     */
    public ArrayList<Object> items;
    public G3TabActionBar actionBar;
    /**
     * Read from the "action_id" extra, -1 when absent, and sent with every request on this screen.
     */
    public int actionId;
    public boolean isFromPush;
    /**
     * The theme's main color. A like label painted with it means "liked", and CommentLikeTask and
     * ReplyLikeTask compare against it to learn the state before a toggle.
     */
    public int defaultTextColor;
    public TextView commentPostText;
    public EditText commentPostEditText;
    /**
     * remainingCount from the latest comment page. It fills the comment omission row's text and
     * decides whether the row at index 2 is removed.
     */
    public int commentOmissionCount;
    /**
     * Holds nextSinceId from the latest comment page response.
     */
    public int replyPageCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act__home_card_post_and_comment_layout);
        items = new ArrayList<>();
        Intent intent = getIntent();
        actionId = intent.getIntExtra("action_id", -1);
        isFromPush = intent.getBooleanExtra("is_from_push", false);
        recyclerView = findViewById(R.id.homeCardAndCommentListRecyclerView);
        loadingLayout = findViewById(R.id.loadingLayout);
        commentPostText = findViewById(R.id.scCommentPostText);
        commentPostEditText = findViewById(R.id.scCommentPostEditText);
        actionBar = (G3TabActionBar) getFragmentManager().findFragmentById(R.id.g3NoTabActionbar);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and layout is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        actionBar.setLeftArrowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenEvents.logPostDetailsBack(getApplicationContext(), actionId);
                exitScreen();
            }
        });
        actionBar.hideSearchIcon();
        actionBar.hideTitle();
        // Loader id 0 with no arguments; onCreateLoader, onLoadFinished and onLoaderReset below
        // receive the callbacks.
        getLoaderManager().initLoader(0, null, this);
        commentPostText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The send label stays disabled until the response arrives or the text turns out
                // empty, so repeated taps do not post the same comment twice.
                view.setClickable(false);
                final ProgressDialog dialog = ProgressDialog.newInstance(0, R.string.msg_scSendNow);
                dialog.show(getFragmentManager(), "CommentSendLoading");
                final DismissHandler dismissHandler = new DismissHandler(dialog);
                String text = commentPostEditText.getText().toString();
                // For empty text the dialog is dismissed and the label re-enabled without any
                // request being sent.
                if (text == null || text.isEmpty()) {
                    dismissHandler.sendMessage(Message.obtain());
                    view.setClickable(true);
                    return;
                }
                JSONObject postObj = new JSONObject();
                // A failed put is only printed, and the request is still sent with whatever the
                // object holds.
                try {
                    postObj.put("text", text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new CommentPostTask(HomeCardDetailsActivity.this, actionId, postObj, null) {
                    @Override
                    public void onPostExecute(JSONObject jsonObject) {
                        dismissHandler.sendMessage(Message.obtain());
                        view.setClickable(true);
                        int state = getState();
                        switch (state) {
                            case HttpURLConnection.HTTP_OK:
                            case HttpURLConnection.HTTP_CREATED:
                                if (jsonObject != null) {
                                    Schedule commentSchedule = ModelParser.parseSchedule(jsonObject);
                                    // Exactly [post, null, null] means no comment rows exist yet.
                                    // The null at index 2 is replaced by the new comment, and that
                                    // position is refreshed as a change rather than an insert.
                                    if (items.size() == 3 && items.get(2) == null) {
                                        items.remove(2);
                                        items.add(commentSchedule);
                                        adapter.notifyItemChanged(2);
                                    }
                                    else {
                                        // Otherwise the comment is appended at the end. The
                                        // adapter can still be null if the post load has not
                                        // finished, in which case only the list changes.
                                        int position = items.size();
                                        items.add(position, commentSchedule);
                                        if (adapter != null) {
                                            adapter.notifyItemInserted(position);
                                        }
                                    }
                                    // The input is cleared and the keyboard hidden only after a
                                    // successful post, so text is kept on failure.
                                    getCommentEditText(HomeCardDetailsActivity.this).setText("");
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    // The scroll is delayed 500 ms and handed to
                                    // ScrollToLastRunnable, after the new row has been inserted.
                                    recyclerView.postDelayed(new ScrollToLastRunnable(HomeCardDetailsActivity.this), 500);
                                }
                                break;
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                G3Application g3 = (G3Application) getApplication();
                                if (!g3.isPendingUrlSet()) {
                                    String errorMsg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                                    AppUtils.restartHome(HomeCardDetailsActivity.this, errorMsg);
                                }
                                break;
                            case 503:
                                AppUtils.showMaintenanceSnackbar((ViewGroup) findViewById(R.id.homeCardPostAndCommentRootLayout)).show();
                                break;
                            default:
                                try {
                                    throw new ConnectionFailedException(getApplicationContext(), getState());
                                } catch (ConnectionFailedException e) {
                                    AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.homeCardPostAndCommentRootLayout),
                                            e.message).show();
                                }
                        }
                    }
                }.execute();
            }
        });
        ThemeColors colors = new ThemeColors(getApplicationContext());
        // Set at the end of onCreate, before the loader result arrives and before any binder can
        // paint a like label.
        defaultTextColor = colors.mainColor();
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // The preferences returned here are not used; the loader only needs the action id.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return new ActionDetailLoader(this, actionId);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // The loader is always the ActionDetailLoader created in onCreateLoader; it is cast here
        // to read its HTTP state.
        BaseLoader actionDLoader = (ActionDetailLoader) loader;
        int state = actionDLoader.getState();
        switch (state) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                // Clearing first keeps a repeated load result from stacking a second copy of the
                // rows.
                items.clear();
                Challenge post = ModelParser.parseChallenge(data);
                items.add(post);
                // The two nulls hold positions 1 and 2, so comments start at index 3. loadComments
                // inserts at 3, and other code checks for sizes 2 and 3 and for null at index 2.
                items.add(null);
                items.add(null);
                // since_id -1 asks for the first comment page. No view or holder is passed because
                // no omission row was clicked.
                loadComments(-1, null, null);
                // The adapter gets the same items list, the post's remaining count, and five
                // binders in this order: post card, comment, comment omission, reply, reply
                // omission.
                adapter = new CommentAdapter(HomeCardDetailsActivity.this, items, post.bundle.remainingCount,
                        new Function2() {
                            @Override
                            public Object invoke(Object o1, Object o2) {
                                HomeCardViewHolder homeCardViewHolder = (HomeCardViewHolder) o1;
                                Challenge challenge = (Challenge) o2;
                                Resources res = getResources();
                                homeCardViewHolder.root.setPadding(res.getDimensionPixelSize(R.dimen.homeCardActionDetailsSideMargin),
                                        res.getDimensionPixelSize(R.dimen.homeCardVerticalMargin),
                                        res.getDimensionPixelSize(R.dimen.homeCardActionDetailsSideMargin),
                                        res.getDimensionPixelSize(R.dimen.homeCardVerticalMargin));
                                if (challenge.user.imageUrl != null) {
                                    int profileWidth = res.getDimensionPixelSize(R.dimen.homeCardProfileImageWidth);
                                    int profileHeight = res.getDimensionPixelSize(R.dimen.homeCardProfileImageHeight);
                                    homeCardViewHolder.profileImage.setCropSize(profileWidth, profileHeight);
                                    homeCardViewHolder.profileImage.loadFromString(challenge.user.imageUrl);
                                } else {
                                    homeCardViewHolder.profileImage.setImageResource(R.drawable.ic_profile_default);
                                }
                                homeCardViewHolder.nameText.setText(challenge.user.name);
                                homeCardViewHolder.timeAgoText.setText(challenge.dateText);
                                homeCardViewHolder.informationText.setText(challenge.text);
                                // setLikeView paints the label from challenge.liked and attaches a
                                // LikeToggleClickListener.
                                setLikeView(HomeCardDetailsActivity.this, homeCardViewHolder.likeText, homeCardViewHolder.likedMemberText, challenge.liked, challenge.likeCount);
                                homeCardViewHolder.likedMemberText.setText(getString(R.string.homeCardDoesLikedMember, challenge.likeCount));
                                homeCardViewHolder.likedMemberText.setOnClickListener(new LikedPeopleClickListener(HomeCardDetailsActivity.this));
                                homeCardViewHolder.likedMemberText.setVisibility(challenge.likeCount > 0 ? View.VISIBLE : View.GONE);
                                homeCardViewHolder.postCommentText.setVisibility(View.GONE);
                                // only the author of the post gets the delete button
                                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // The stored player id is compared with the post author's id. Only
                                // a match shows the delete icon, which is wired to
                                // PostDeleteClickListener through bindPostMenu.
                                if (Integer.valueOf(SettingsKt.getPlayerId(mPrefs)) == challenge.user.id) {
                                    homeCardViewHolder.deleteImageView.setVisibility(View.VISIBLE);
                                    bindPostMenu(homeCardViewHolder.deleteImageView, challenge);
                                } else {
                                    homeCardViewHolder.deleteImageView.setVisibility(View.GONE);
                                }
                                return null;
                            }
                        },
                        new CommentItemBinder() {
                            @Override
                            public Object invoke(Object o1, Object o2) {
                                CommentViewHolder commentViewHolder = (CommentViewHolder) o1;
                                final Schedule commentSchedule = (Schedule) o2;
                                commentViewHolder.topDivider.setVisibility(View.VISIBLE);
                                commentViewHolder.userNameText.setText(commentSchedule.user.name);
                                commentViewHolder.commentedDateAndTimeText.setText(commentSchedule.dateText);
                                commentViewHolder.commentBodyText.setText(commentSchedule.text);
                                if (commentSchedule.user.imageUrl != null) {
                                    commentViewHolder.userProfileImage.setCropSize(getResources().getDimensionPixelSize(R.dimen.cardCommentUserProfileImageWidth),
                                            getResources().getDimensionPixelSize(R.dimen.cardCommentUserProfileImageHeight));
                                    commentViewHolder.userProfileImage.loadFromString(commentSchedule.user.imageUrl);
                                } else {
                                    commentViewHolder.userProfileImage.setImageResource(R.drawable.ic_profile_default);
                                }
                                setCommentLikeView(HomeCardDetailsActivity.this, commentViewHolder.likeToggleText, commentViewHolder.likedMemberText, commentSchedule);
                                commentViewHolder.likedMemberText.setText(getString(R.string.homeCardDoesLikedMember, commentSchedule.likeCount));
                                // Here this is the CommentItemBinder, and listeners built with it
                                // reach the activity through its activity field.
                                commentViewHolder.likedMemberText.setOnClickListener(new LikeDetailsClickListener(this, commentSchedule));
                                commentViewHolder.likedMemberText.setVisibility(commentSchedule.likeCount > 0 ? View.VISIBLE : View.GONE);
                                commentViewHolder.getReplyText().setVisibility(View.VISIBLE);
                                commentViewHolder.getReplyText().setOnClickListener(new CommentReplyClickListener(this, commentSchedule));
                                // only the author of the comment gets the menu
                                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // Same ownership rule as for the post: only the comment's author
                                // gets the more icon and the CommentMenuClickListener behind it.
                                if (Integer.valueOf(SettingsKt.getPlayerId(mPrefs)) == commentSchedule.user.id) {
                                    commentViewHolder.moreImageView.setVisibility(View.VISIBLE);
                                    bindCommentMenu(commentViewHolder.moreImageView, actionId, commentSchedule);
                                } else {
                                    commentViewHolder.moreImageView.setVisibility(View.GONE);
                                }
                                // the reply line is shown only when replies follow the comment
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i) instanceof Schedule) {
                                        if (((Schedule) items.get(i)).id == commentSchedule.id) {
                                            commentViewHolder.getReplyLine().setVisibility(View.GONE);
                                            // The bounds check covers a comment in the last row.
                                            // For example, [post, null, null, C, R] finds C at 3,
                                            // sees a Range at 4, and shows the line. Each bind
                                            // scans the list from the start, so the cost grows
                                            // with its length.
                                            if (i + 1 < items.size()) {
                                                if (items.get(i + 1) instanceof Entry ||
                                                        items.get(i + 1) instanceof Range) {
                                                    commentViewHolder.getReplyLine()
                                                            .setVisibility(View.VISIBLE);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                return null;
                            }
                        },
                        new CommentOmissionBinder() {
                            @Override
                            public Object invoke(Object o1) {
                                final CommentOmissionViewHolder commentOmissionViewHolder = (CommentOmissionViewHolder) o1;
                                commentOmissionViewHolder.getBottomLine().setVisibility(View.INVISIBLE);
                                // Uses commentOmissionCount from the latest comment page, so the
                                // text changes after each paging response.
                                commentOmissionViewHolder.getCommentOmissionText().setText(getString(R.string.scCommentOmission, commentOmissionCount));
                                // The row's click listener gets the binder and holder; the paging
                                // branch of loadComments later restores this holder's loading
                                // layout and text.
                                commentOmissionViewHolder.itemView.setOnClickListener(new StudyCardClickListener2(this, commentOmissionViewHolder));
                                return null;
                            }
                        },
                        new ReplyItemBinder() {
                            @Override
                            public Object invoke(Object o1, Object o2) {
                                final ReplyViewHolder replyViewHolder = (ReplyViewHolder) o1;
                                final Entry entry = (Entry) o2;
                                replyViewHolder.userNameText.setText(entry.user.name);
                                replyViewHolder.commentedDateAndTimeText.setText(entry.dateText);
                                replyViewHolder.commentBodyText.setText(entry.text);
                                if (entry.user.imageUrl != null) {
                                    replyViewHolder.userProfileImage.setCropSize(getResources().getDimensionPixelSize(R.dimen.cardCommentUserProfileImageWidth),
                                            getResources().getDimensionPixelSize(R.dimen.cardCommentUserProfileImageHeight));
                                    replyViewHolder.userProfileImage.loadFromString(entry.user.imageUrl);
                                } else {
                                    replyViewHolder.userProfileImage.setImageResource(R.drawable.ic_profile_default);
                                }
                                setReplyLikeView(HomeCardDetailsActivity.this, replyViewHolder.likeToggleText, replyViewHolder.likedMemberText, entry);
                                replyViewHolder.likedMemberText.setText(getString(R.string.homeCardDoesLikedMember, entry.likeCount));
                                replyViewHolder.likedMemberText.setOnClickListener(new LikeDetailsClickListener2(this, entry));
                                replyViewHolder.likedMemberText.setVisibility(entry.likeCount > 0 ? View.VISIBLE : View.GONE);
                                // Replies cannot be answered, so their reply label is hidden.
                                replyViewHolder.replyText.setVisibility(View.GONE);
                                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                // Only the reply's author sees the more icon leading to
                                // ReplyMenuClickListener.
                                if (Integer.valueOf(SettingsKt.getPlayerId(mPrefs)) == entry.user.id) {
                                    replyViewHolder.moreImageView.setVisibility(View.VISIBLE);
                                    bindReplyMenu(replyViewHolder.moreImageView, actionId, entry);
                                } else {
                                    replyViewHolder.moreImageView.setVisibility(View.GONE);
                                }

                                return null;
                            }
                        },
                        new ReplyOmissionBinder() {
                            @Override
                            public Object invoke(Object o1, Object o2) {
                                final ReplyOmissionViewHolder replyOmissionViewHolder = (ReplyOmissionViewHolder) o1;
                                final Range loadNextRepliesEntry = (Range) o2;
                                replyOmissionViewHolder.getTopLine().setVisibility(View.INVISIBLE);
                                replyOmissionViewHolder.getBottomLine().setVisibility(View.INVISIBLE);
                                replyOmissionViewHolder.getCommentOmissionText().setTextColor(
                                        ContextCompat.getColor(getApplicationContext(), R.color.g3Color));
                                // Ranges made by loadComments carry the comment's replyCount, so a
                                // value of 5 shows the counted text. Ranges made by loadReplies or
                                // collapseReplies carry 0 and show the plain replyOmission text.
                                if (loadNextRepliesEntry.remainingCount > 0) {
                                    replyOmissionViewHolder.getCommentOmissionText().setText(
                                            getString(R.string.replyOmissionCount, loadNextRepliesEntry.remainingCount));
                                } else {
                                    replyOmissionViewHolder.getCommentOmissionText().setText(
                                            getString(R.string.replyOmission));
                                }

                                // The click listener receives the Range, whose commentId and
                                // sinceId decide which reply page is asked for next.
                                replyOmissionViewHolder.itemView.setOnClickListener(
                                        new CardActionClickListener2(this,
                                                replyOmissionViewHolder,
                                                loadNextRepliesEntry));
                                return null;

                            }
                        });
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                break;
        }
        // The second switch handles only the failure statuses; the success work was done in the
        // first.
        switch (state) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                G3Application g3 = (G3Application) getApplication();
                if (!g3.isPendingUrlSet()) {
                    String errorMsg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                    AppUtils.restartHome(this, errorMsg);
                }
                break;
            case 503:
                AppUtils.showMaintenanceSnackbar((ViewGroup) findViewById(R.id.homeCardPostAndCommentRootLayout)).show();
                break;
            default:
                try {
                    throw new ConnectionFailedException(getApplicationContext(), actionDLoader.getState());
                } catch (ConnectionFailedException e) {
                    AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.homeCardPostAndCommentRootLayout),
                            e.message).show();
                }
        }
        // The loading layout is hidden for every status, so a failed load leaves an empty list
        // with a snackbar instead of a spinner.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }

    /**
     * since_id -1 loads the first page during the initial layout. Any other value loads an older
     * page after the omission row is clicked, and then view and commentOmissionViewHolder must be
     * that row's view and holder, since they are used without null checks.
     */
    public final void loadComments(int since_id, View view, CommentOmissionViewHolder commentOmissionViewHolder) {
        new CommentsPageTask(this, actionId, since_id, null) {
            @Override
            public void onPostExecute(JSONObject jsonObject) {
                switch (getState()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        // The response's "results" array is parsed into comments, plus the
                        // remaining count and the since id for the next page.
                        Bundle2 replies = AppUtils.parseReplies(jsonObject, "results");
                        Schedule[] schedule = replies.results;
                        commentOmissionCount = replies.remainingCount;
                        replyPageCount = replies.nextSinceId;
                        // Each comment is inserted at index 3, so the page ends up in reverse
                        // order. For example, results [A, B], with A having 2 replies, gives
                        // [post, null, null, A, Range(A)] and then [post, null, null, B, A,
                        // Range(A)]. The Range goes to index 4, right after the comment just
                        // inserted, with remainingCount set to the reply count and sinceId -1.
                        if (since_id == -1) {
                            for (int i = 0; i < schedule.length; i++) {
                                items.add(3, schedule[i]);
                                if (schedule[i].replyCount > 0) {
                                    Range entry = new Range();
                                    entry.commentId = schedule[i].id;
                                    entry.remainingCount = schedule[i].replyCount;
                                    entry.sinceId = -1;
                                    items.add(4, entry);
                                }
                            }
                            // The null at index 2 is dropped only when comments arrived and none
                            // remain. With zero comments it stays so a posted comment can fill it,
                            // and with more remaining it stays for the omission row.
                            if (schedule.length > 0 && commentOmissionCount <= 0) {
                                items.remove(2);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A page is placed above the existing comments at the same positions,
                            // with a notification for each insert, so rows are added in place
                            // rather than by a full refresh.
                            for (int i = 0; i < schedule.length; i++) {
                                items.add(3, schedule[i]);
                                adapter.notifyItemInserted(3);
                                if (schedule[i].replyCount > 0) {
                                    Range loadNextRepliesEntry = new Range();
                                    loadNextRepliesEntry.commentId = schedule[i].id;
                                    loadNextRepliesEntry.remainingCount = schedule[i].replyCount;
                                    loadNextRepliesEntry.sinceId = -1;
                                    items.add(4, loadNextRepliesEntry);
                                    adapter.notifyItemInserted(4);
                                }
                            }
                            // With nothing left, the omission row at index 2 is removed. Otherwise
                            // the clicked row is re-enabled, its spinner hidden, and its text
                            // updated to the new count.
                            if (commentOmissionCount <= 0) {
                                items.remove(2);
                                adapter.notifyItemRemoved(2);
                            } else {
                                view.setClickable(true);
                                commentOmissionViewHolder.getLoadingLayout().setVisibility(View.GONE);
                                commentOmissionViewHolder.getCommentOmissionText().setVisibility(View.VISIBLE);
                                commentOmissionViewHolder.getCommentOmissionText().setText(
                                        getString(R.string.scCommentOmission, commentOmissionCount));
                            }
                        }
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        G3Application g3 = (G3Application) getApplication();
                        if (!g3.isPendingUrlSet()) {
                            String errorMsg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                            AppUtils.restartHome(HomeCardDetailsActivity.this, errorMsg);
                        }
                        break;
                    case 503:
                        AppUtils.showMaintenanceSnackbar((ViewGroup) findViewById(R.id.homeCardPostAndCommentRootLayout)).show();
                        break;
                    default:
                        try {
                            throw new ConnectionFailedException(getApplicationContext(), getState());
                        } catch (ConnectionFailedException e) {
                            AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.homeCardPostAndCommentRootLayout),
                                    e.message).show();
                            // The row is restored only when paging, because the initial call
                            // passes a null view and holder.
                            if (since_id != -1) {
                                view.setClickable(true);
                                commentOmissionViewHolder.getLoadingLayout().setVisibility(View.GONE);
                                commentOmissionViewHolder.getCommentOmissionText().setVisibility(View.VISIBLE);
                            }
                        }
                }

            }
        }.execute();
    }

    /**
     * Replaces the Range row of comment_id with a page of replies. since_id -1 asks for the first
     * page, and a later value comes from a Range's sinceId. view and dragLoader are null when
     * called from collapseReplies; otherwise they are the clicked omission row to restore.
     */
    public final void loadReplies(int comment_id,
                                  final int since_id,
                                  View view,
                                  final ReplyOmissionViewHolder dragLoader) {

        new ItemPositionCallback(this, actionId, comment_id, since_id, null) {
            @Override
            public void onPostExecute(JSONObject jsonObject) {
                switch (getState()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        Bundle2 replies = AppUtils.parseReplies(jsonObject, "results");

                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) instanceof Range) {
                                if (((Range) items.get(i)).commentId == comment_id) {
                                    // The comment row above is refreshed so the comment binder
                                    // re-checks whether its reply line should show.
                                    if (items.get(i - (1)) instanceof Schedule) {
                                        adapter.notifyItemChanged(i - (1));
                                    }
                                    if (view != null && dragLoader != null) {
                                        view.setClickable(true);
                                        dragLoader.getLoadingLayout().setVisibility(View.GONE);
                                        dragLoader.getCommentOmissionText().setVisibility(View.VISIBLE);
                                    }
                                    // The Range is removed before the replies are inserted at its
                                    // position i.
                                    items.remove(i);
                                    adapter.notifyItemRemoved(i);
                                    // each reply is inserted at the same position
                                    int lastPosition = i;
                                    int counter = 0;
                                    // For example, a Range at 5 with results [r0, r1, r2] and
                                    // remainingCount 4 gives r2, r1, r0 at 5 to 7 and lastPosition
                                    // 8. A new Range is then inserted at 5, pushing the replies to
                                    // 6 to 8, and lastPosition becomes 9.
                                    while (counter < replies.results.length) {
                                        Entry entry = new Entry(replies.results[counter], comment_id);
                                        items.add(i, entry);
                                        adapter.notifyItemInserted(i);
                                        lastPosition++;
                                        counter++;
                                    }
                                    if (replies.remainingCount > 0) {
                                        // The next-page Range has remainingCount 0, so its row
                                        // shows the plain text, and it carries nextSinceId for the
                                        // following request.
                                        Range loadNextRepliesEntry = new Range();
                                        loadNextRepliesEntry.commentId = comment_id;
                                        loadNextRepliesEntry.remainingCount = 0;
                                        loadNextRepliesEntry.sinceId = replies.nextSinceId;
                                        items.add(i, loadNextRepliesEntry);
                                        adapter.notifyItemInserted(i);
                                        lastPosition++;
                                    }
                                    // Here this is the ItemPositionCallback task. After 500 ms,
                                    // ItemPositionRunnable receives it together with the position
                                    // past the inserted rows.
                                    recyclerView.postDelayed(new ItemPositionRunnable(this, lastPosition), 500);
                                    // Only the first Range found for the comment is replaced.
                                    break;
                                }
                            }
                        }
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:

                        G3Application g3 = (G3Application) getApplication();
                        if (!g3.isPendingUrlSet()) {
                            String errorMsg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                            AppUtils.restartHome(HomeCardDetailsActivity.this, errorMsg);
                        }
                        break;
                    case 503:
                        AppUtils.showMaintenanceSnackbar((ViewGroup) findViewById(R.id.homeCardPostAndCommentRootLayout)).show();
                        break;
                    default:
                        try {
                            throw new ConnectionFailedException(getApplicationContext(), getState());
                        } catch (ConnectionFailedException e) {
                            AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.homeCardPostAndCommentRootLayout),
                                    e.message).show();
                            // On failure the clicked row is re-enabled and shows its text again,
                            // but only when one was passed in.
                            if (view != null && dragLoader != null) {
                                view.setClickable(true);

                                dragLoader.getLoadingLayout().setVisibility(View.GONE);
                                dragLoader.getCommentOmissionText().setVisibility(View.VISIBLE);
                            }
                        }
                }

            }
        }.execute();
    }

    /**
     * Resets a comment's replies to the first page. It removes every reply and Range row after the
     * comment, inserts a fresh Range with sinceId -1, and calls loadReplies to replace that Range.
     * An id not found among comments changes nothing.
     */
    public void collapseReplies(int commentId) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            Object eachItem = items.get(i);
            if (eachItem instanceof Schedule && ((Schedule) eachItem).id == commentId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            // count replies and delete them
            int counter = 0;
            for (int i = position + 1; i < items.size(); i++) {
                Object eachItem = items.get(i);
                if (eachItem instanceof Entry || eachItem instanceof Range) {
                    counter++;
                } else {
                    break;
                }
            }
            if (counter > 0) {
                // Removal runs from the end of the run back to position + 1, so the comment itself
                // stays. For example, a comment at 3 followed by E, E, R gives counter 3, and
                // indices 6, 5 and 4 are removed.
                for (int i = position + counter; i > position; i--) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }

            Range entry = new Range();
            entry.commentId = commentId;
            entry.remainingCount = 0;
            entry.sinceId = -1;

            // The placeholder is needed because loadReplies locates the insertion point by finding
            // a Range with this comment id.
            items.add(position + 1, entry);
            adapter.notifyItemInserted(position + 1);
            // Null view and holder, because no omission row is waiting to be restored.
            loadReplies(commentId, -1, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key logs the event and runs exitScreen. super is not called for it, so the
        // framework's own back handling is not run from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScreenEvents.logPostDetailsBack(getApplicationContext(), actionId);
            exitScreen();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void exitScreen() {
        // When opened from a push (the is_from_push extra), G3HomeActivity is started before this
        // screen finishes.
        if (isFromPush) {
            Intent intent = new Intent(getApplicationContext(), G3HomeActivity.class);
            startActivity(intent);
        }
        finish();
        // The transition override comes right after finish, so closing uses the slide-out-right
        // animation.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * A liked label must be painted in defaultTextColor, because the like tasks read the label's
     * color to decide which way a toggle went.
     */
    public final void bindLikeState(TextView likeText, TextView likedPeopleText, boolean liked) {
        if (liked) {
            likeText.setTextColor(defaultTextColor);
        } else {
            likeText.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.gray5));
        }
        likeText.setText(liked ? getString(R.string.homeCardDoesLiked) : getString(R.string.homeCardDoLike));
        likeText.setOnClickListener(new LikeToggleClickListener(this, likeText, likedPeopleText));
    }

    public final void bindCommentLikeState(TextView likeText, TextView likedPeopleText, Schedule commentSchedule) {
        if (commentSchedule.liked) {
            likeText.setTextColor(defaultTextColor);
        } else {
            likeText.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.gray5));
        }
        likeText.setText(commentSchedule.liked ? getString(R.string.homeCardDoesLiked) : getString(R.string.homeCardDoLike));
        // CommentLikeClickListener keeps both text views so CommentLikeTask can repaint them from
        // the response.
        likeText.setOnClickListener(new CommentLikeClickListener(this, commentSchedule, likeText, likedPeopleText));
    }

    public final void bindReplyLikeState(TextView likeText, TextView likedPeopleText, Entry entry) {
        if (entry.liked) {
            likeText.setTextColor(defaultTextColor);
        } else {
            likeText.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.gray5));
        }
        likeText.setText(entry.liked ? getString(R.string.homeCardDoesLiked) : getString(R.string.homeCardDoLike));
        // Same color rule as for comments; ReplyLikeTask reads this label's color back after the
        // toggle.
        likeText.setOnClickListener(new ReplyLikeClickListener(this, entry, likeText, likedPeopleText));

    }

    public final void bindPostMenu(ImageView imageView, Challenge post) {
        // The activity is passed both as the activity and as the dialog context.
        imageView.setOnClickListener(new PostDeleteClickListener(this, this, post));
    }

    public final void bindCommentMenu(ImageView imageView, Integer actionId, Schedule comment) {
        // The activity doubles as the popup's context; actionId and the comment go on to the
        // delete request.
        imageView.setOnClickListener(new CommentMenuClickListener(this, this, actionId, comment));
    }

    public final void bindReplyMenu(ImageView imageView, Integer actionId, Entry reply) {
        // Same wiring as for comments, with the Entry so the delete request can send both its
        // comment id and its own id.
        imageView.setOnClickListener(new ReplyMenuClickListener(this, this, actionId, reply));
    }

    public static void setLikeView(HomeCardDetailsActivity activity, TextView likeText,
                                   TextView likedPeopleText, boolean liked, int likeCount) {
        activity.bindLikeState(likeText, likedPeopleText, liked);
    }

    public static void setCommentLikeView(HomeCardDetailsActivity activity, TextView likeText, TextView likedPeopleText, Schedule commentSchedule) {
        activity.bindCommentLikeState(likeText, likedPeopleText, commentSchedule);
    }

    public static void setReplyLikeView(HomeCardDetailsActivity activity, TextView likeText, TextView likedPeopleText, Entry entry) {
        activity.bindReplyLikeState(likeText, likedPeopleText, entry);
    }

    /**
     * Static entry point that forwards to loadReplies on the given activity, with the same null
     * rules for view and holder.
     */
    public static void loadRepliesInto(HomeCardDetailsActivity activity, int juiceCommentId, int juiceSinceId, View view, ReplyOmissionViewHolder replyOmissionViewHolder) {
        activity.loadReplies(juiceCommentId, juiceSinceId, view, replyOmissionViewHolder);
    }

    public static EditText getCommentEditText(HomeCardDetailsActivity activity) {
        return activity.commentPostEditText;
    }

    /**
     * The row binders and the reply-page task, named so their click listeners and runnables can
     * reach the activity.
     */
    public abstract class CommentItemBinder implements Function2 {
        /**
         * Binders pass themselves to the listeners they build, which reach the activity through
         * this field.
         */
        public final HomeCardDetailsActivity activity = HomeCardDetailsActivity.this;
    }

    public abstract class CommentOmissionBinder implements Function1 {
        public final HomeCardDetailsActivity activity = HomeCardDetailsActivity.this;
    }

    public abstract class ReplyItemBinder implements Function2 {
        public final HomeCardDetailsActivity activity = HomeCardDetailsActivity.this;
    }

    public abstract class ReplyOmissionBinder implements Function2 {
        public final HomeCardDetailsActivity activity = HomeCardDetailsActivity.this;
    }

    /**
     * The task used by loadReplies. It is passed as this into ItemPositionRunnable, which can
     * reach the activity through its field.
     */
    public abstract class ItemPositionCallback extends ReplyPageTask {
        public final HomeCardDetailsActivity activity = HomeCardDetailsActivity.this;

        public ItemPositionCallback(Context con, int actionId, int commentId, int sinceId, Function2 callback) {
            super(con, actionId, commentId, sinceId, callback);
        }
    }
}
