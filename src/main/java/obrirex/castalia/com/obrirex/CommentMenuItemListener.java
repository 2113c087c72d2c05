/*
 * Handles the comment popup menu. The delete item opens a confirmation dialog whose delete button
 * hands off to CommentDeleteDialogListener; cancel only dismisses.
 */
package obrirex.castalia.com.obrirex;

import android.app.AlertDialog;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CommentMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final CommentMenuClickListener clickListener;

    public CommentMenuItemListener(CommentMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                new AlertDialog.Builder(clickListener.context)
                        .setMessage(clickListener.activity.getString(R.string.confirmCommentDelete))
                        .setPositiveButton(clickListener.activity.getString(R.string.delete),
                                new CommentDeleteDialogListener(this))
                        .setNegativeButton(clickListener.activity.getString(R.string.cancel), null)
                        .show();
                // Returning true marks the click as consumed. Any other item id falls through to
                // false.
                return true;
        }
        return false;
    }

}
