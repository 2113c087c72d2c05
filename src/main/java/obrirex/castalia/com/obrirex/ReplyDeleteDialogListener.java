/*
 * Handles the delete button of the reply confirmation dialog. It shows a progress dialog and
 * starts a DeleteReplyTask for the chosen reply; the task dismisses the dialog through the
 * DismissHandler and removes the reply row on 204.
 */
package obrirex.castalia.com.obrirex;

import android.content.DialogInterface;

import app.common.DismissHandler;
import app.ui.ProgressDialog;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ReplyDeleteDialogListener implements DialogInterface.OnClickListener {

    public final ReplyMenuItemListener menuItemListener;

    public ReplyDeleteDialogListener(ReplyMenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog loadingDialog = ProgressDialog.newInstance(0,
                R.string.msg_scSendNow);
        loadingDialog.show(menuItemListener.clickListener.activity.getFragmentManager(), "DeleteDialog");
        final DismissHandler dismissHandler = new DismissHandler(loadingDialog);
        // The request needs both the reply's parent comment id and the reply's own id, each taken
        // from the Entry bound to the menu.
        new DeleteReplyTask(this,
                menuItemListener.clickListener.context,
                menuItemListener.clickListener.actionId,
                menuItemListener.clickListener.reply.commentId,
                menuItemListener.clickListener.reply.id, null,
                dismissHandler).execute();
    }
}
