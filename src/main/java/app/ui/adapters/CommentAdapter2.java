/*
 * Adapts a list of Schedule entries to comment rows in a RecyclerView. The adapter only inflates
 * cp_sc__comment rows and caches their views. All row content is filled in by the listener, which
 * the bind step casts to CommentViewBinder and hands the holder plus the Schedule at that
 * position. The listener must be set, and must be a CommentViewBinder, before RecyclerView binds
 * any row.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.courses.model.Schedule;
import app.ui.CommentViewBinder;

import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CommentAdapter2 extends RecyclerView.Adapter {
    public ArrayList<Schedule> items;
    public LayoutInflater inflater;

    public CommentListener listener;

    /**
     * Caches the views a comment row needs so the binder can fill them without calling
     * findViewById again on each bind.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        @SuppressLint("StaticFieldLeak")
        public static Context appContext;

        public CroppableImageView userProfileImage;

        public TextView userNameText, commentedDateAndTimeText,
                commentBodyText, likeToggleText, likedMemberText,replyText;

        public ImageView moreImageView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            CroppableImageView userImage = itemView.findViewById(R.id.userImage);
            TextView userName = itemView.findViewById(R.id.userName);
            userProfileImage = itemView.findViewById(R.id.userProfileImage);
            userNameText = itemView.findViewById(R.id.userNameText);
            commentedDateAndTimeText = itemView.findViewById(R.id.commentedDateAndTimeText);
            commentBodyText = itemView.findViewById(R.id.commentBodyText);
            likeToggleText = itemView.findViewById(R.id.likeToggleText);
            likedMemberText = itemView.findViewById(R.id.likedMemberText);
            moreImageView = itemView.findViewById(R.id.moreImageView);
            replyText = itemView.findViewById(R.id.replyText);
        }
    }

    public CommentAdapter2(Activity activity, ArrayList<Schedule> schedules) {
        inflater = LayoutInflater.from(activity);
        items = schedules;
        this.activity = activity;
        // appContext is static. Each new adapter sets it to the application context for all
        // CommentViewHolder instances.
        CommentViewHolder.appContext = this.activity.getApplicationContext();
    }

    public final Activity activity;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cp_sc__comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder ) {
        CommentViewHolder h = (CommentViewHolder) holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast below fails with ClassCastException unless listener is a CommentViewBinder. The
        // Schedule is looked up by position on every bind, so a recycled holder always gets the
        // entry for its new position.
        CommentViewHolder vh = (CommentViewHolder) holder;
        ((CommentViewBinder) listener).bindView(vh, items.get(position));
    }

    public interface CommentListener {
        /**
         * Called once per bind with the holder and its Schedule. Because holders are recycled, an
         * implementation has to set every view it changes, or the row keeps values from an earlier
         * comment.
         */
        void bindView(CommentViewHolder holder, Schedule schedule);
    }
}
