/*
 * Opens the like-details dialog for one reply. It passes the action id, the reply's comment id and
 * its own id, with -1 for card_id and since_id, and sets LikeDetailsDialog's static mode to 3
 * before showing it.
 */
package app.home;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import app.courses.model.Entry;
import app.ui.LikeDetailsDialog;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

public class LikeDetailsClickListener2 implements View.OnClickListener {
    public final HomeCardDetailsActivity.ReplyItemBinder listener;
    public final Entry comment;

    public LikeDetailsClickListener2(HomeCardDetailsActivity.ReplyItemBinder listener, Entry comment) {
        this.listener = listener;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        int actionId = this.listener.activity.actionId;
        int commentId = this.comment.commentId;
        int replyId = this.comment.id;
        DialogFragment reminderDialog = new LikeDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("action_id", actionId);
        bundle.putInt("card_id", -1);
        bundle.putInt("comment_id", commentId);
        bundle.putInt("reply_id", replyId);
        bundle.putInt("since_id", -1);
        reminderDialog.setArguments(bundle);
        // mode is a static field shared by every LikeDetailsDialog instance. It must be set before
        // show(), and it stays 3 until another caller changes it.
        LikeDetailsDialog.mode = 3;
        reminderDialog.show(this.listener.activity.getFragmentManager(), "like_details_dialog");
    }
}
