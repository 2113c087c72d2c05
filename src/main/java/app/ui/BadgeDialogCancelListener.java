/*
 * Click listener for the badge dialog's close icon that cancels the dialog, so
 * BadgeDetailDialog.onCancel runs and logs the back action before closing.
 */
package app.ui;

import android.view.View;

public class BadgeDialogCancelListener implements View.OnClickListener
{
    public final BadgeDetailDialog badgeDialog;

    public BadgeDialogCancelListener(BadgeDetailDialog badgeDialog)
    {
        this.badgeDialog = badgeDialog;
    }

    @Override
    public void onClick(View v)
    {
        badgeDialog.getDialog().cancel();
    }
}
