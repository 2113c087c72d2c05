/*
 * Keeps the post button enabled only while the watched text is non-empty; the other two
 * TextWatcher callbacks do nothing.
 */
package app.home

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import obrirex.castalia.com.obrirex._034_TestCompleteNeo

class PostTextWatcher(private val activity: _034_TestCompleteNeo) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence counts as length 0, so the button is disabled.
        val length = s?.length ?: 0
        activity.findViewById<TextView>(ResourceIds.cardPostToTimeline).isEnabled = (length > 0)
    }
}
