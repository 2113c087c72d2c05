/*
 * Turns selection events from a choice group into enabling or disabling the choice screen's next
 * button, for both radio selections and checkbox changes.
 */
package app.home

import android.widget.CheckBox
import android.widget.TextView
import obrirex.castalia.com.obrirex._028_ScChoiceNeo
import obrirex.castalia.com.obrirex.customparts.ScChoiceGroup

class ScChoiceListener(
    private val choiceScreen: _028_ScChoiceNeo
) : ScChoiceGroup.StateListener {
    /**
     * A value of -1 means no selection and disables submit. Both listeners act only when
     * nextButton is a TextView.
     */
    override fun onRadioSelected(which: Int) {
        (choiceScreen.nextButton as? TextView)?.also {
            val enabled = it.isEnabled
            // The disable call runs even if the button is already disabled, while any other index
            // enables the button only when it is currently disabled.
            if(which == -1) {
                choiceScreen.disableNextButton()
            } else if (!enabled) {
                choiceScreen.enableNextButton()
            }
        }
    }

    override fun onCheckBoxesChanged(
        checkedCheckBoxes: ArrayList<CheckBox>?,
        checkedState: Boolean
    ) {
        (choiceScreen.nextButton as? TextView)?.also {
            val enabled = it.isEnabled
            // Checking any box enables a disabled button.
            if (checkedState && !enabled) {
                choiceScreen.enableNextButton()
            }
            // Unchecking one box leaves the button enabled while another box is still checked.
            // Here checkedCheckBoxes must be non-null or the assertion throws.
            if (!checkedState && enabled) {
                if (checkedCheckBoxes!!.none { t -> t.isChecked })
                    choiceScreen.disableNextButton()
            }
        }
    }
}
