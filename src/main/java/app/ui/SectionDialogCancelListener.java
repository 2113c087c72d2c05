/*
 * Click listener that cancels the section exit dialog, so its cancel handling runs instead of a
 * plain dismiss.
 */
package app.ui;

import android.view.View;

public class SectionDialogCancelListener implements View.OnClickListener
{
    public final SectionExitDialog sectionFragment;

    public SectionDialogCancelListener(SectionExitDialog sectionFragment)
    {
        this.sectionFragment = sectionFragment;
    }

    @Override
    public void onClick(View v)
    {
        sectionFragment.getDialog().cancel();
    }
}
