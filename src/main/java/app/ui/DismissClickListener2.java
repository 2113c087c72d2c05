/*
 * Click listener that dismisses the LikeDetailsDialog it was built with, whichever view is
 * clicked.
 */
package app.ui;

import android.view.View;

public class DismissClickListener2 implements View.OnClickListener {

    public final LikeDetailsDialog dialog;

    public DismissClickListener2(LikeDetailsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
