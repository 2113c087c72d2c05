/*
 * Shows the comments on one study card as a vertical list of comment rows, loaded through the
 * LoaderManager callbacks. onCreateLoader records the section and card ids from the loader
 * arguments. onLoadFinished parses the response into the comments list and calls renderAll, and
 * renderComments inflates and binds one row per entry through inflateCommentView, createHolder and
 * bindComment. A "no comment" label shows from construction until rows are rendered or a comment
 * is prepended, and one omission row, built once and reused, sits before the last comment when
 * some comments are left out. setActivity must be called before any row is bound.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.loaders.CardCommentSummaryLoader;
import app.api.loaders.HttpErrors;
import app.theme.ThemeColors;
import app.courses.model.Schedule;
import app.courses.model.Slot;
import app.ui.CommentLoadMoreListener;
import app.ui.LikeDetailsDialog;
import app.ui.LikeToggleListener;

import androidx.core.content.ContextCompat;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class StudyCardCommentAreaLayout extends LinearLayout implements LoaderManager.LoaderCallbacks<JSONObject> {
    /**
     * Needed by bindComment for the theme color lookup and for the fragment manager that shows the
     * like details dialog; it stays null until setActivity is called.
     */
    public Activity activity;

    /**
     * Set in onCreateLoader and passed to the like details dialog when a liked-members line is
     * tapped.
     */
    public int sectionId;
    public int studyCardId;
    /**
     * Number of comments not rendered, taken from the parsed response; the omission row is added
     * only when it is above zero.
     */
    public int omissionCount = 0;

    public LayoutInflater inflater;
    public LinearLayout noCommentLabel;
    public RelativeLayout omissionView;

    /**
     * Stays null until assigned, normally by onLoadFinished; addCommentAt, renderAll and
     * prependComment all read it, so they need it set first.
     */
    public ArrayList<Schedule> comments;

    /* User setting info */
    public int likeColor = -1;

    public StudyCardCommentAreaLayout(Context context) {
        this(context, null);
    }

    public StudyCardCommentAreaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudyCardCommentAreaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);

        setOrientation(LinearLayout.VERTICAL);
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        // Inflated with no parent and attached at once, so it shows until rows are rendered;
        // renderComments and prependComment detach it.
        noCommentLabel = (LinearLayout)inflater.inflate(R.layout.cp__card_no_comment_label, null);
        addView(noCommentLabel);


        // Inflated once but not attached here; renderComments adds it only when omissionCount is
        // above zero, and sets its text and click listener each time.
        omissionView = (RelativeLayout)inflater.inflate(R.layout.cp_sc__comment_omission, null);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public static int getLikeColor(StudyCardCommentAreaLayout layout) {
        return layout.likeColor;
    }

    public static int getOmissionCount(StudyCardCommentAreaLayout layout) {
        return layout.omissionCount;
    }

    /**
     * Delegates to the private instance method, which only rewrites the omission text; the
     * omissionCount field is left unchanged.
     */
    public static void setOmissionCount(StudyCardCommentAreaLayout layout, int count) {
        layout.setOmissionCount(count);
    }

    /**
     * Looks up the child views of one comment row once, so bindComment can fill them directly.
     */
    public static class CommentHolder {
        public CroppableImageView profileImage;
        public TextView userName;
        public TextView dateTime;
        public TextView body;
        public TextView likeToggle;
        public TextView likedMembers;

        public CommentHolder(View v) {
            this.profileImage = (CroppableImageView)v.findViewById(R.id.userProfileImage);
            this.userName = (TextView)v.findViewById(R.id.userNameText);
            this.dateTime = (TextView)v.findViewById(R.id.commentedDateAndTimeText);
            this.body = (TextView)v.findViewById(R.id.commentBodyText);
            this.likeToggle = (TextView)v.findViewById(R.id.likeToggleText);
            this.likedMembers = (TextView)v.findViewById(R.id.likedMemberText);
        }
    }

    public final View inflateCommentView() {
        return inflater.inflate(R.layout.cp_sc__comment, null);
    }
    public final CommentHolder createHolder(View v) {
        return new CommentHolder(v);
    }
    /**
     * Fills one row from a Schedule: the profile image or the default drawable, then name, date
     * and text, then the like toggle and the liked-member count. The like color is read from the
     * theme on first use and cached in likeColor, where -1 means it has not been read yet.
     */
    public final void bindComment(CommentHolder holder, final Schedule schedule) {
        final int profileImageWidth = getResources().getDimensionPixelSize(R.dimen.cardCommentUserProfileImageWidth);
        final int profileImageHeight = getResources().getDimensionPixelSize(R.dimen.cardCommentUserProfileImageHeight);
        holder.profileImage.setCropSize(profileImageWidth, profileImageHeight);
        if (schedule.user.imageUrl != null) {
            holder.profileImage.loadFromString(schedule.user.imageUrl);
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_profile_default);
        }

        holder.userName.setText(schedule.user.name);
        holder.dateTime.setText(schedule.dateText);
        holder.body.setText(schedule.text);

        final TextView likeTogText = holder.likeToggle;
        final TextView likedMemberText = holder.likedMembers;
        if (likeColor == -1) {
            ThemeColors coloring = new ThemeColors(activity.getApplicationContext());
            likeColor = coloring.mainColor();
        }
        final Resources resources = getResources();
        // Liked entries use the cached theme color and the others a fixed gray; the toggle text
        // switches between the liked and the like strings by the same test.
        int c = schedule.liked ? likeColor : ContextCompat.getColor(getContext(), R.color.gray5);
        likeTogText.setTextColor(c);
        String str = schedule.liked
                ? resources.getString(R.string.homeCardDoesLiked) : resources.getString(R.string.homeCardDoLike);
        likeTogText.setText(str);
        // LikeToggleListener receives this layout, the schedule and both text views, so a tap can
        // update them in place.
        likeTogText.setOnClickListener(new LikeToggleListener(this, schedule, likedMemberText, resources, likeTogText));

        // With zero likes the liked-members line keeps whatever visibility the row layout gives
        // it.
        if (schedule.likeCount > 0) {
            holder.likedMembers.setVisibility(View.VISIBLE);
            holder.likedMembers.setText(getResources().getString(R.string.homeCardDoesLikedMember, schedule.likeCount));
        }
        // Tapping opens the like details dialog for this comment, using the ids recorded in
        // onCreateLoader, schedule.id as the action id and -1 as since_id.
        holder.likedMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sectionId = StudyCardCommentAreaLayout.this.sectionId;
                int cardId = StudyCardCommentAreaLayout.this.studyCardId;
                int actionId = schedule.id;
                DialogFragment dialog = new LikeDetailsDialog();
                Bundle args = new Bundle();
                args.putInt("section_id", sectionId);
                args.putInt("card_id", cardId);
                args.putInt("action_id", actionId);
                args.putInt("since_id", -1);
                dialog.setArguments(args);
                LikeDetailsDialog.mode = 2;
                dialog.show(activity.getFragmentManager(), "cp_dialog__like_details_dialog");
            }
        });
    }

    /**
     * Precondition: position is a valid index into comments. The new row is appended after any
     * existing children.
     */
    public void addCommentAt(int position) {
        View v = inflateCommentView();
        CommentHolder holder = createHolder(v);
        bindComment(holder, comments.get(position));
        addView(v);
    }

    /**
     * Renders every entry; with an empty list nothing changes.
     */
    public void renderAll() {
        renderComments(comments.size());
    }

    /**
     * Renders the first size entries of comments, so size must not exceed comments.size(). One
     * entry is added alone. Otherwise the omission row goes just above the last entry; for 2
     * entries: entry 0, omission row if omissionCount > 0, entry 1. With 0, existing views,
     * including the label, are left as they are.
     */
    public void renderComments(int size) {
        if (size == 0) {
            return;
        }
        if (size == 1) {
            removeAllViews();
            removeView(noCommentLabel);
            for (int i = 0; i < size; i++) {
                addCommentAt(i);
            }
            return;
        }
        // Clearing first detaches the reused omission row, so adding it again below does not fail
        // because it already has a parent.
        removeAllViews();
        removeView(noCommentLabel);

        // Render over head latest comments with Omission
        for (int i = 0, lastIndex = size - 1; i < lastIndex; i++) {
            addCommentAt(i);
        }

        // Example: with 3 entries and omissionCount 4, the order is entry 0, entry 1, the omission
        // row showing 4, then entry 2.
        if (omissionCount > 0) {
            addView(omissionView);
            setOmissionCount(omissionCount);
            // A fresh CommentLoadMoreListener replaces the previous one on each render.
            omissionView.setOnClickListener(new CommentLoadMoreListener(this));
        }
        addCommentAt(size - 1);
    }

    /**
     * Puts the new comment first in both the list and the view order. It relies on comments
     * already being non-null.
     */
    public void prependComment(Schedule newComment) {
        comments.add(0, newComment);
        View target = inflateCommentView();
        bindComment(createHolder(target), newComment);
        addView(target, 0);
        if (noCommentLabel.getParent() != null) {
            // Remove "No Comment" Label
            removeView(noCommentLabel);
        }
    }

    // Loader callbacks
    private static final String LS__SECTION_ID = "section_id";
    private static final String LS__CARD_ID = "studycard_id";
    @Override
    public Loader<JSONObject> onCreateLoader(int loaderId, Bundle args) {
        PreferenceManager.getDefaultSharedPreferences(getContext());
        // Missing keys fall back to -1. The ids are stored before the loader is built, so the like
        // details dialog later refers to the same card.
        int sectionId = args.getInt(LS__SECTION_ID, -1);
        int cardId = args.getInt(LS__CARD_ID, -1);
        this.sectionId = sectionId;
        this.studyCardId = cardId;
        return new CardCommentSummaryLoader(getContext(), sectionId, cardId);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        CardCommentSummaryLoader bl = (CardCommentSummaryLoader)loader;
        // Both 200 and 201 count as success; any other status is wrapped in a
        // ConnectionFailedException only to read its message for a toast.
        if (bl.getState() == HttpURLConnection.HTTP_OK || bl.getState() == HttpURLConnection.HTTP_CREATED) {

            Slot slot = app.parser.ModelParser.parseSlot(data);

            // The list is rebuilt on each successful load: firstComment, then the first of
            // slot.comments if there is one, then latestComment, giving at most three entries.
            // Nothing is added when firstComment is null.
            comments = new ArrayList<>();
            if (slot != null) {
                // A null slot leaves omissionCount as it was after the previous load.
                this.omissionCount = slot.omissionCount;

                Schedule firstComment = slot.firstComment;
                if (firstComment != null) {
                    comments.add(firstComment);

                    Schedule[] subs = slot.comments;
                    if (subs != null && subs.length > 0) {
                        comments.add(subs[0]);
                    }

                    Schedule latestComment = slot.latestComment;
                    if (latestComment != null) {
                        comments.add(latestComment);
                    }
                }
            }
            // With an empty list renderAll leaves the current views alone, so the no comment label
            // stays if it is still attached.
            renderAll();
        } else {
            try {
                throw new HttpErrors.ConnectionFailedException(getContext(), bl.getState());
            } catch (HttpErrors.ConnectionFailedException e) {
                Toast.makeText(getContext(), e.message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }


    /**
     * Rewrites only the omission row text from count; where the row sits is decided by
     * renderComments.
     */
    private void setOmissionCount(int count) {
        TextView omissionText = ((TextView)omissionView.findViewById(R.id.commentOmissionText));
        omissionText.setText(getResources().getString(R.string.scCommentOmission, count));
    }
}
