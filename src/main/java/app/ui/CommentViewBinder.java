/*
 * Binds a comment row inside the reply dialog: it fills the user name, date text and body, loads
 * the profile image or a default, and hides the like, liked-members, more and reply controls.
 */
package app.ui;

import android.view.View;

import app.ui.adapters.CommentAdapter2;
import app.courses.model.Schedule;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CommentViewBinder implements CommentAdapter2.CommentListener
{
    public final CommentReplyDialog replyDialog;

    public CommentViewBinder(CommentReplyDialog replyDialog)
    {
        this.replyDialog = replyDialog;
    }

    @Override
    public void bindView(CommentAdapter2.CommentViewHolder holder, Schedule schedule)
    {
        holder.userNameText.setText(schedule.user.name);
        holder.commentedDateAndTimeText.setText(schedule.dateText);
        holder.commentBodyText.setText(schedule.text);

        if ( schedule.user.imageUrl != null )
        {
            // The crop size is set from the card profile image dimensions before loading, so the
            // image is cropped to that box.
            holder.userProfileImage.setCropSize(replyDialog.getResources().getDimensionPixelSize(R.dimen.cardCommentUserProfileImageWidth),
                replyDialog.getResources().getDimensionPixelSize(R.dimen.cardCommentUserProfileImageHeight));
            holder.userProfileImage.loadFromString(schedule.user.imageUrl);
        }
        else
        {
            // With no image URL the row shows the bundled default profile picture.
            holder.userProfileImage.setImageResource(R.drawable.ic_profile_default);
        }

        // all infos relative to comments are hidden in replies.
        holder.likeToggleText.setVisibility(View.GONE);
        holder.likedMemberText.setVisibility(View.GONE);
        holder.moreImageView.setVisibility(View.GONE);
        holder.replyText.setVisibility(View.GONE);
    }
}
