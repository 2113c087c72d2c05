/*
 * Handles the delete button of the comment delete confirmation. It shows a blocking progress
 * dialog and starts a DeleteCommentTask for the chosen comment. The task gets a DismissHandler
 * wrapping that dialog, so it can close the dialog once the server answers.
 */
package obrirex.castalia.com.obrirex;

import android.content.DialogInterface;

import app.common.DismissHandler;
import app.ui.ProgressDialog;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CommentDeleteDialogListener implements DialogInterface.OnClickListener {

    /**
     * The chain back to the popup menu listener, which holds the activity, context, action id and
     * comment. DeleteCommentTask later walks the same chain to reach the activity's list.
     */
    public final CommentMenuItemListener menuItemListener;

    public CommentDeleteDialogListener(CommentMenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog loadingDialog = ProgressDialog.newInstance(0,
                R.string.msg_scSendNow);
        loadingDialog.show(menuItemListener.clickListener.activity.getFragmentManager(), "DeleteDialog");
        final DismissHandler dismissHandler = new DismissHandler(loadingDialog);
        // The callback is null. The comment id and action id come from the
        // CommentMenuClickListener that opened the menu.
        new DeleteCommentTask(this,
                menuItemListener.clickListener.context,
                menuItemListener.clickListener.actionId,
                menuItemListener.clickListener.comment.id, null,
                dismissHandler).execute();
    }
}
