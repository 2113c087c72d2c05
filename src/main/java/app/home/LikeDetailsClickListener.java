package app.home;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import app.courses.model.Schedule;
import app.ui.LikeDetailsDialog;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

public class LikeDetailsClickListener implements View.OnClickListener {
    public final HomeCardDetailsActivity.CommentItemBinder listener;
    public final Schedule comment;

    public LikeDetailsClickListener(HomeCardDetailsActivity.CommentItemBinder listener, Schedule comment) {
        this.listener = listener;
        this.comment = comment;
    }

    /**
     * Opens the like list for one comment. In mode 1 the dialog reads the comment id from card_id,
     * so the comment id goes there as well as in comment_id.
     */
    @Override
    public void onClick(View v) {
        DialogFragment reminderDialog = new LikeDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("action_id", this.listener.activity.actionId);
        bundle.putInt("card_id", this.comment.id);
        bundle.putInt("comment_id", this.comment.id);
        bundle.putInt("reply_id", -1);
        bundle.putInt("since_id", -1);
        reminderDialog.setArguments(bundle);
        // mode is static, so it must be set before show.
        LikeDetailsDialog.mode = 1;
        reminderDialog.show(this.listener.activity.getFragmentManager(), "like_details_dialog");
    }
}
