/*
 * Click handler for the post's delete icon, bound only for the post's author. It opens a
 * confirmation dialog whose delete button hands this listener to PostDeleteDialogListener, and
 * cancel only dismisses.
 */
package obrirex.castalia.com.obrirex;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import app.courses.model.Lesson.Challenge;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class PostDeleteClickListener implements View.OnClickListener {

    public final Context context;
    public final HomeCardDetailsActivity activity;
    public final Challenge card;

    public PostDeleteClickListener(HomeCardDetailsActivity activity, Context context, Challenge card) {
        this.activity = activity;
        this.context = context;
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on the stored context; its texts come from the activity's string
        // resources.
        new AlertDialog.Builder(context)
                .setMessage(activity.getString(R.string.confirmPostDelete))
                .setPositiveButton(activity.getString(R.string.delete),
                        new PostDeleteDialogListener(this))
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }
}
