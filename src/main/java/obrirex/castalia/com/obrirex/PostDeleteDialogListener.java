/*
 * Handles the delete button of the post confirmation dialog. It shows a progress dialog tagged
 * "DeleteDialog" and starts a DeletePostTask that closes the dialog through the DismissHandler and
 * finishes the screen on success.
 */
package obrirex.castalia.com.obrirex;

import android.content.DialogInterface;

import app.common.DismissHandler;
import app.ui.ProgressDialog;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class PostDeleteDialogListener implements DialogInterface.OnClickListener {

    public final PostDeleteClickListener clickListener;

    public PostDeleteDialogListener(PostDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog loadingDialog = ProgressDialog.newInstance(0,
                R.string.msg_scSendNow);
        loadingDialog.show(clickListener.activity.getFragmentManager(), "DeleteDialog");
        final DismissHandler dismissHandler = new DismissHandler(loadingDialog);
        // The post's actionId identifies what is deleted, and no callback is passed.
        new DeletePostTask(this,
                clickListener.context,
                clickListener.card.actionId, null,
                dismissHandler).execute();
    }
}
