/*
 * Keeps the post card's post-to-timeline button enabled only while the watched text is non-empty.
 * Only onTextChanged acts; the other two callbacks do nothing.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.PostCardViewNeo

class PostCardTextWatcher(private val postCard: PostCardViewNeo) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        // Null text counts as length 0, so the button is disabled.
        val length = charSequence?.length ?: 0
        // The button is looked up on every change rather than cached.
        val postToTimelineButton = postCard.findViewById<TextView>(ResourceIds.cardPostToTimeline)
        postToTimelineButton.isEnabled = length > 0
    }

    override fun afterTextChanged(editable: Editable?) {}
}
