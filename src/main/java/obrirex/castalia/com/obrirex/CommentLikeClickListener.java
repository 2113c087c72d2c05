/*
 * Click handler for a comment's like label. It shows a progress dialog and starts a
 * CommentLikeTask for the comment, keeping both text views so the task can repaint them when the
 * response arrives.
 */
package obrirex.castalia.com.obrirex;

import android.view.View;
import android.widget.TextView;

import app.common.DismissHandler;
import app.courses.model.Schedule;
import app.ui.ProgressDialog;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CommentLikeClickListener implements View.OnClickListener {

    public final HomeCardDetailsActivity activity;
    public final Schedule comment;
    /**
     * Read back by CommentLikeTask: its current color tells whether the comment was liked before
     * the toggle.
     */
    public final TextView likeText;
    public final TextView likedMemberText;

    public CommentLikeClickListener(HomeCardDetailsActivity activity, Schedule comment, TextView likeText, TextView likedMemberText) {
        this.activity = activity;
        this.comment = comment;
        this.likeText = likeText;
        this.likedMemberText = likedMemberText;

    }

    @Override
    public void onClick(View v) {
        ProgressDialog loadingDialog = ProgressDialog.newInstance(0,
                R.string.msg_scSendNow);
        loadingDialog.show(activity.getFragmentManager(), "LikeToggleDialog");
        final DismissHandler dismissHandler = new DismissHandler(loadingDialog);
        // The action id is taken from the activity, the comment id from the bound Schedule, and no
        // callback is passed.
        new CommentLikeTask(this, activity, activity.actionId,
                comment.id, null, dismissHandler).execute();
    }
}
