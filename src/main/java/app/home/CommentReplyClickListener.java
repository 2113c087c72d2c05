/*
 * Opens the reply dialog for one comment. On a click it packs the activity's action id and the
 * Schedule comment into a Bundle, then shows a new CommentReplyDialog through the activity's
 * fragment manager under the tag "comment_reply_dialog".
 */
package app.home;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import app.courses.model.Schedule;
import app.ui.CommentReplyDialog;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

public class CommentReplyClickListener implements View.OnClickListener {
    public final HomeCardDetailsActivity.CommentItemBinder activityListener;
    public final Schedule comment;

    public CommentReplyClickListener(HomeCardDetailsActivity.CommentItemBinder activityListener, Schedule comment) {
        this.activityListener = activityListener;
        this.comment = comment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The action id is read from the activity when the tap happens, not when the listener is
        // built, so it reflects the activity's current value.
        int actionId = this.activityListener.activity.actionId;
        Schedule schedule = this.comment;
        DialogFragment reminderDialog = new CommentReplyDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("action_id", actionId);
        bundle.putSerializable("comment", schedule);
        // Arguments are attached before show(), so they are already present when the dialog's own
        // lifecycle starts.
        reminderDialog.setArguments(bundle);
        reminderDialog.show(this.activityListener.activity.getFragmentManager(), "comment_reply_dialog");
    }
}
