/*
 * Click handler for a reply's like label. It shows a progress dialog and starts a ReplyLikeTask
 * for the reply, keeping both text views so the task can repaint them from the response.
 */
package obrirex.castalia.com.obrirex;

import android.view.View;
import android.widget.TextView;

import app.common.DismissHandler;
import app.courses.model.Entry;
import app.ui.ProgressDialog;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ReplyLikeClickListener implements View.OnClickListener {

    public final HomeCardDetailsActivity activity;
    public final Entry reply;
    public final TextView likeText;
    /**
     * Shown or hidden by ReplyLikeTask depending on the returned like count.
     */
    public final TextView likedMemberText;

    public ReplyLikeClickListener(HomeCardDetailsActivity activity, Entry reply, TextView likeText, TextView likedMemberText) {
        this.activity = activity;
        this.reply = reply;
        this.likeText = likeText;
        this.likedMemberText = likedMemberText;
    }

    @Override
    public void onClick(View v) {
        ProgressDialog loadingDialog = ProgressDialog.newInstance(0,
                R.string.msg_scSendNow);
        loadingDialog.show(activity.getFragmentManager(), "LikeToggleDialog");
        final DismissHandler dismissHandler = new DismissHandler(loadingDialog);
        // The reply is addressed by the activity's action id, its parent comment id and its own
        // id.
        new ReplyLikeTask(this, activity, activity.actionId, reply.commentId,
                reply.id, null, dismissHandler).execute();
    }
}
