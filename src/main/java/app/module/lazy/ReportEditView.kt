/*
 * A vertical layout holding a report EditText and an optional remaining-characters label. bind
 * chooses the watcher that turns typing into valid or invalid events for onStateChangeListener,
 * and those watchers read and write charactersRemaining here. showSubmittedAnswer fills the field
 * and locks it; because setText goes through any attached watchers, the listener hears of that
 * text when bind has run first.
 */
package app.module.lazy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.courses.model.Module
import app.home.ResourceIds
import mn.bagshiintuslah800.bagshiin_tuslah.R

/*
 *
 * The Report View.
 * It shows the EditText and the Text Limit if it is present.
 *
 */

internal class ReportEditView : LinearLayout{

    constructor(context: Context): super(context, null, 0){

        inflater.inflate(R.layout.cp_sc__report_edit_text, this, true)
        setOrientation(LinearLayout.VERTICAL)
    }

    private var viewCache: HashMap<Int, View>? = null
    var onStateChangeListener: OnStateChangeListener? = null
    /**
     * Written by LimitTextWatcher on every edit and read by getLimitString; it goes negative once
     * the limit is passed.
     */
    var charactersRemaining: Int = 0

    val appCon: Context
        get() = getContext().applicationContext
    val inflater: LayoutInflater
        get() = LayoutInflater.from(getContext())

    fun getLimitString() = resources.getString(R.string.limitCharacters, charactersRemaining)

    interface OnStateChangeListener {
        fun onInputInvalid()
        fun onInputValid()
    }

    /**
     * With a limit, the label shows the full limit before any typing, so a limit of 200 starts at
     * 200 remaining.
     */
    fun bind(answer: Module) {

        if (answer.hasLimit) {
            (findViewCached(ResourceIds.limitTextCount) as TextView).visibility = View.VISIBLE
            val limit = answer.limit
            charactersRemaining = limit
            (findViewCached(ResourceIds.limitTextCount) as TextView).text = getLimitString()
            (findViewCached(ResourceIds.reportEditText) as EditText).addTextChangedListener(LimitTextWatcher(this, limit))
        } else {
            (findViewCached(ResourceIds.limitTextCount) as TextView).visibility = View.GONE
            (findViewCached(ResourceIds.reportEditText) as EditText).addTextChangedListener(EmptyTextWatcher(this))
        }
    }
    fun setPastAnswer(ans: Module){
        (findViewCached(ResourceIds.reportEditText) as EditText).setText(ans.pastAnswer)
    }
    /**
     * Clears both focus flags as well, so the field cannot take focus by touch or keyboard while
     * disabled.
     */
    fun disableInput(){
        (findViewCached(ResourceIds.reportEditText) as EditText).isEnabled = false
        (findViewCached(ResourceIds.reportEditText) as EditText).isFocusable = false
        (findViewCached(ResourceIds.reportEditText) as EditText).isFocusableInTouchMode = false

    }
    fun showSubmittedAnswer(ans: Module, onSubmitted: ()->Unit){
        setPastAnswer(ans)
        disableInput()
        onSubmitted()
    }
    /**
     * Creates the cache on first use and stores each id's view after its first lookup, so later
     * calls skip findViewById.
     */
    internal fun findViewCached(id: Int): View =
            (viewCache ?: HashMap<Int, View>().also { viewCache = it } )[id] ?:
                findViewById<View>(id).also { viewCache!![id] = it }

}
