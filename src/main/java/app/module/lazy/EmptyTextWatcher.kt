/*
 * Turns text edits into state events for the owning ReportEditView's listener, reporting only the
 * crossings between empty and non-empty text.
 */
package app.module.lazy

import android.text.Editable
import android.text.TextWatcher

internal class EmptyTextWatcher(val reportEditView: ReportEditView): TextWatcher {

    /**
     * Starts false, so clearing an already empty field sends nothing, and only the first typed
     * character sends one valid call.
     */
    private var hasText: Boolean = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

        if(s !is Editable) return

        if(s.toString().isNotEmpty()){

            if(!hasText) {
                reportEditView.onStateChangeListener?.onInputValid()
                hasText = true
            }

        }else{

            if(hasText){
                reportEditView.onStateChangeListener?.onInputInvalid()
                hasText = false
            }

        }
    }
}
