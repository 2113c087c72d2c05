package app.home;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import app.ui.LikeDetailsDialog;

import obrirex.castalia.com.obrirex.HomeCardDetailsActivity;

public class LikedPeopleClickListener implements View.OnClickListener {
    public final HomeCardDetailsActivity activity;

    public LikedPeopleClickListener(HomeCardDetailsActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the like list of the post. card_id, comment_id, reply_id and since_id are fixed at -1.
     */
    @Override
    public void onClick(View v) {
        DialogFragment reminderDialog = new LikeDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("action_id", this.activity.actionId);
        bundle.putInt("card_id", -1);
        bundle.putInt("comment_id", -1);
        bundle.putInt("reply_id", -1);
        bundle.putInt("since_id", -1);
        reminderDialog.setArguments(bundle);
        // mode is static, so it must be set before show.
        LikeDetailsDialog.mode = 0;
        reminderDialog.show(this.activity.getFragmentManager(), "like_details_dialog");
    }
}
