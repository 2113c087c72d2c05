/*
 * Forwards a RadioGroup check change to the ScChoiceGroup's stateListener, passing only the
 * checked view id; with no listener set the change is dropped.
 */
package app.ui;

import android.widget.RadioGroup;

import obrirex.castalia.com.obrirex.customparts.ScChoiceGroup;

public class ChoiceGroupCheckListener implements RadioGroup.OnCheckedChangeListener
{
    public final ScChoiceGroup group;

    public ChoiceGroupCheckListener(ScChoiceGroup group)
    {
        this.group = group;
    }

    @Override
    public void onCheckedChanged(RadioGroup _group, int id)
    {
        ScChoiceGroup.StateListener listener = group.stateListener;
        if ( listener == null )
        {
            return;
        }
        listener.onRadioSelected(id);
    }
}
