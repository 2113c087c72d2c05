/*
 * Click listener for the reply dialog's close icon; it dismisses the dialog without cancelling it.
 */
package app.ui;

import android.view.View;

public class DismissClickListener implements View.OnClickListener
{
    public final CommentReplyDialog replyDialog;

    public DismissClickListener(CommentReplyDialog replyDialog)
    {
        this.replyDialog = replyDialog;
    }

    @Override
    public void onClick(View clicked)
    {
        replyDialog.dismiss();
    }
}
