/*
 * Keeps the owning ReportEditView's remaining-character count and counter label in step with each
 * edit. It colours the label by whether the limit is exceeded, and reports valid or invalid input
 * to the listener when the state changes rather than on every keystroke.
 */
package app.module.lazy

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.home.ResourceIds
import mn.bagshiintuslah800.bagshiin_tuslah.R

// This watcher is for handling the users input in Report EditText for entering the number of
// characters inputted

internal class LimitTextWatcher(val reportEditView: ReportEditView, val limit: Int) : TextWatcher {

    /**
     * limitExceeded and warningShown together stop the same event from firing again while the text
     * stays within one range.
     */
    private var limitExceeded = false
    private var warningShown = false
    private val warningColor = ContextCompat.getColor(reportEditView.appCon, R.color.red75Alpha)
    private val normalColor = ContextCompat.getColor(reportEditView.appCon, R.color.semitransparentBlack)

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, ignored: Int, before: Int) {}

    override fun afterTextChanged(s: Editable?) {

        if(s !is Editable) return

        reportEditView.charactersRemaining = (limit - s.toString().length)

        (reportEditView.findViewCached(ResourceIds.limitTextCount) as TextView).text = reportEditView.getLimitString()

        // Remaining equal to the limit means the field is empty; each edit that leaves it empty
        // reports invalid and re-arms the next valid report.
        if(reportEditView.charactersRemaining == limit){

            reportEditView.onStateChangeListener?.onInputInvalid()
            warningShown = false

        }else{

            if(reportEditView.charactersRemaining < 0){

                if(!limitExceeded){

                    (reportEditView.findViewCached(ResourceIds.limitTextCount) as TextView).setTextColor(warningColor)
                    reportEditView.onStateChangeListener?.onInputInvalid()
                    limitExceeded = true
                }
            }else{

                // Example with limit 5: six characters give -1, which turns the label red once;
                // deleting one gives 0, which restores the normal colour and reports valid.
                if(limitExceeded || !warningShown){

                    (reportEditView.findViewCached(ResourceIds.limitTextCount) as TextView).setTextColor(normalColor)
                    reportEditView.onStateChangeListener?.onInputValid()
                    limitExceeded = false
                    warningShown = true
                }
            }

        }
    }
}
