/*
 * Builds the home feed, a RecyclerView whose rows are Lesson items drawn as one of six card kinds
 * chosen by each Lesson's status. getItemViewType returns status, so the same number picks the
 * layout and holder in onCreateViewHolder and the holder cast and bind call in onBindViewHolder;
 * the two switches must stay in step. Most binding is delegated to the listener, cast to
 * HomeCardBinder. The start-study card (status 99) is wired here and also stores the lesson's
 * card, section and rank on the binder's HomeFragment. onViewRecycled clears image drawables when
 * holders leave the screen.
 */
package app.ui.adapters;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.model.Lesson;
import app.home.HomeCardBinder;
import app.home.HomeCardClickListener;
import app.home.HomeFragment;

import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class HomeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Lesson> items;
    public LayoutInflater inflater;

    public HomeCardListener listener;


    /**
     * Holder for status-0 post cards, filled by bindPostCard.
     */
    public static class PostCardViewHolder extends RecyclerView.ViewHolder {
        public CroppableImageView profileImage;
        public TextView nameText, timeAgoText,
                informationText, likeText;

        public ImageView deleteImageView;


        public View overlayView;

        public PostCardViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.cardProfileImage);
            nameText = itemView.findViewById(R.id.cardNameText);
            timeAgoText = itemView.findViewById(R.id.cardTimeAgoText);
            informationText = itemView.findViewById(R.id.cardInformationText);
            likeText = itemView.findViewById(R.id.cardLikeText);
            TextView postText = itemView.findViewById(R.id.cardPostText);

            overlayView = itemView.findViewById(R.id.cardOverlayView);
            deleteImageView = itemView.findViewById(R.id.cardDeleteImageView);
        }
    }

    /**
     * Holder for status-1 badge cards, filled by bindBadgesCard.
     */
    public static class BadgeStatusCardViewHolder extends RecyclerView.ViewHolder {
        public TextView badgeNameText, timeAgoText;
        public CroppableImageView badgeImage;

        public View overlayView;

        public BadgeStatusCardViewHolder(View itemView) {
            super(itemView);
            badgeImage = itemView.findViewById(R.id.homeCardBadgeImage);
            badgeNameText = itemView.findViewById(R.id.homeCardBadgeNameText);
            timeAgoText = itemView.findViewById(R.id.homeCardTimeAgoText);
            TextView informationTitleText = itemView.findViewById(R.id.homeCardBadgeInformationTitleText);
            TextView transitionText = itemView.findViewById(R.id.homeCardTransitionToMyPageText);

            overlayView = itemView.findViewById(R.id.cardOverlayView);
        }
    }

    /**
     * Holder for status-2 point cards, filled by bindPointsCard.
     */
    public static class PointStatusCardViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout pointListLayout;
        public TextView totalGetPointText, getPointText, timeAgoText;


        public View overlayView;

        public PointStatusCardViewHolder(View itemView) {
            super(itemView);
            totalGetPointText = itemView.findViewById(R.id.homeCardTotalGetPoint);
            getPointText = itemView.findViewById(R.id.homeCardGetPointText);
            timeAgoText = itemView.findViewById(R.id.homeCardTimeAgoText);

            pointListLayout = itemView.findViewById(R.id.homeCardPointListLayout);

            TextView transitionText = itemView.findViewById(R.id.homeCardTransitionToMyPageText);

            overlayView = itemView.findViewById(R.id.cardOverlayView);
        }
    }

    /**
     * Holder for status-99 cards. Only the overlay is kept, because this adapter binds the card
     * itself by setting a click listener on it.
     */
    public static class StartStudyCardViewHolder extends RecyclerView.ViewHolder {

        public View overlayView;

        public StartStudyCardViewHolder(View itemView) {
            super(itemView);

            TextView startStudyText = itemView.findViewById(R.id.homeCardStartStudyText);

            overlayView = itemView.findViewById(R.id.cardOverlayView);
        }
    }

    /**
     * Holder for status-4 review cards, filled by bindReviewCard.
     */
    public static class ReviewCardViewHolder extends RecyclerView.ViewHolder {
        public TextView reviewBodyText;


        public View overlayView;

        public ReviewCardViewHolder(View itemView) {
            super(itemView);

            reviewBodyText = itemView.findViewById(R.id.homeCardReviewBodyText);
            TextView transitionText = itemView.findViewById(R.id.homeCardTransitionToReviewListText);
            overlayView = itemView.findViewById(R.id.cardOverlayView);
        }
    }

    /**
     * Holder for status-3 cards, filled by bindDetailCard, which combine a profile header with a
     * study card preview. Its overlay is looked up under studyCardOverlayView, unlike the
     * cardOverlayView id used by the other holders.
     */
    public static class StudyCardViewHolder extends RecyclerView.ViewHolder {
        public CroppableImageView profileImage;
        public TextView nameText, timeAgoText,
                informationText, likeText, commentText,
                studyCardName, studyCardDescription;

        public CroppableImageView studyCardImage;
        public ImageView studyCardTypeImage;

        public View overlayView;

        public StudyCardViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.cardProfileImage);
            nameText = itemView.findViewById(R.id.cardNameText);
            timeAgoText = itemView.findViewById(R.id.cardTimeAgoText);
            informationText = itemView.findViewById(R.id.cardInformationText);
            likeText = itemView.findViewById(R.id.cardLikeText);
            commentText = itemView.findViewById(R.id.cardCommentText);

            studyCardImage = itemView.findViewById(R.id.homeCardStudyCardImage);
            studyCardTypeImage = itemView.findViewById(R.id.homeCardStudyCardTypeImage);
            studyCardName = itemView.findViewById(R.id.homeCardStudyCardName);
            studyCardDescription = itemView.findViewById(R.id.homeCardStudyCardDescription);

            overlayView = itemView.findViewById(R.id.studyCardOverlayView);
        }
    }

    public static class ImageCardViewHolder extends RecyclerView.ViewHolder {
        public CroppableImageView image;
        protected ImageCardViewHolder() {
            super(null);
        }
    }

    public HomeCardAdapter(Activity activity, ArrayList<Lesson> lessons) {
        inflater = LayoutInflater.from(activity);
        // Keeps a reference to the caller's list, so later changes to that list change what the
        // adapter shows once it is notified.
        items = lessons;
        this.activity = activity;
    }

    public final Activity activity;

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Inflates the card layout for the given view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Cases follow the status values returned by getItemViewType. For example, a Lesson with
        // status 3 inflates cp__home_card_card_comment_layout and gets a StudyCardViewHolder.
        switch ( viewType ) {
            case 0:
                view = inflater.inflate(R.layout.cp__home_card_post_layout, parent, false);
                return new PostCardViewHolder(view);
            case 3:
                view = inflater.inflate(R.layout.cp__home_card_card_comment_layout, parent, false);
                return new StudyCardViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.cp__home_card_badge_status_layout, parent, false);
                return new BadgeStatusCardViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.cp__home_card_point_status_layout, parent, false);
                return new PointStatusCardViewHolder(view);
            case 99:
                view = inflater.inflate(R.layout.cp__home_card_next_section_layout, parent, false);
                return new StartStudyCardViewHolder(view);
            case 4:
                view = inflater.inflate(R.layout.cp__home_card_review_layout, parent, false);
                return new ReviewCardViewHolder((view));
        }

        // Any status outside 0 to 4 and 99 reaches here and gets no holder.
        return null;
    }

    /**
     * Removes both the image drawable and the background of an ImageView, and ignores null views.
     * setBackground only exists from API 16, so older platforms use setBackgroundDrawable instead.
     */
    public final void clearImage(ImageView iv) {
        if ( iv != null ) {
            iv.setImageDrawable(null);
            if ( android.os.Build.VERSION.SDK_INT < 16 ) {
                iv.setBackgroundDrawable(null);
            } else {
                iv.setBackground(null);
            }
        }
    }

    // Releases the images held by the holder
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder ) {
        // Only holders that hold image views are cleared. Point, review and start-study holders
        // are left untouched.
        if ( holder instanceof PostCardViewHolder ) {
            PostCardViewHolder h = (PostCardViewHolder) holder;
            clearImage(h.profileImage);
        } else if ( holder instanceof StudyCardViewHolder ) {
            StudyCardViewHolder h = (StudyCardViewHolder) holder;
            clearImage(h.profileImage);
            clearImage(h.studyCardTypeImage);
        } else if ( holder instanceof BadgeStatusCardViewHolder ) {
            BadgeStatusCardViewHolder h = (BadgeStatusCardViewHolder) holder;
            clearImage(h.badgeImage);
        } else if ( holder instanceof ImageCardViewHolder ) {
            ImageCardViewHolder h = (ImageCardViewHolder) holder;
            clearImage(h.image);
        }
    }

    /**
     * バインドする関数
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The status read below must match the view type this holder was created for, or the cast
        // in the matching case throws ClassCastException.
        final Lesson lesson = items.get(position);

        // Every case uses listener as a HomeCardBinder, so any other HomeCardListener
        // implementation fails on the first bind. A status with no case leaves the holder
        // unchanged.
        switch (items.get(position).status) {
            case 1:
                // Unlike the other cards, the badge card is bound with lesson.details rather than
                // the whole Lesson.
                BadgeStatusCardViewHolder bsh = (BadgeStatusCardViewHolder) holder;
                ((HomeCardBinder) listener).bindBadgesCard(bsh, lesson.details);
                break;

            case 2:
                PointStatusCardViewHolder psh = (PointStatusCardViewHolder) holder;
                ((HomeCardBinder) listener).bindPointsCard(psh, lesson);
                break;

            case 0:
                PostCardViewHolder pch = (PostCardViewHolder) holder;
                ((HomeCardBinder) listener).bindPostCard(pch, lesson);
                break;

            case 4:
                ReviewCardViewHolder rech = (ReviewCardViewHolder) holder;
                ((HomeCardBinder) listener).bindReviewCard(rech, lesson);
                break;

            case 3:
                StudyCardViewHolder sch = (StudyCardViewHolder) holder;
                ((HomeCardBinder) listener).bindDetailCard(sch, lesson);
                break;

            // Binding this card writes fragment state as well as views. Each bind of a status-99
            // item overwrites studyCard, section and studyRank with this lesson's values, so the
            // last one bound wins.
            case 99:
                StartStudyCardViewHolder ssh = (StartStudyCardViewHolder) holder;

                // binder.fragment must be set before a status-99 row is bound, or the writes below
                // throw NullPointerException.
                HomeCardBinder binder = (HomeCardBinder) listener;
                HomeFragment f = binder.fragment;
                f.studyCard = lesson.card;
                HomeFragment.getStudyCard(f).section = lesson.section;
                HomeFragment.getStudyCard(binder.fragment).studyRank = lesson.rank;

                // A fresh HomeCardClickListener ties the tap to this lesson and replaces any
                // listener the recycled holder still had.
                ssh.overlayView.setOnClickListener(new HomeCardClickListener(binder, lesson));

                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the raw status, so the view types are 0, 1, 2, 3, 4 and 99. RecyclerView keeps a
        // separate pool of recycled holders for each of these values.
        return items.get(position).status;
    }

    /**
     * One bind call per card type; the bind code casts implementations of it to HomeCardBinder.
     */
    public interface HomeCardListener {
        void bindPostCard(PostCardViewHolder holder, Lesson lesson);
        /**
         * Receives lesson.details rather than the Lesson. No method exists for status 99, since
         * the adapter binds that card itself.
         */
        void bindBadgesCard(BadgeStatusCardViewHolder holder, app.courses.model.BadgeNeo item);
        void bindPointsCard(PointStatusCardViewHolder holder, Lesson lesson);
        void bindDetailCard(StudyCardViewHolder holder, Lesson lesson);
        void bindReviewCard(ReviewCardViewHolder holder, Lesson lesson);
    }
}
