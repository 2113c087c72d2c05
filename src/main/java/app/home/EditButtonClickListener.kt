/*
 * Switches the comment field into edit mode on click by enabling it, focusing it and hiding the
 * edit button.
 */
package app.home

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import obrirex.castalia.com.obrirex._034_TestCompleteNeo

class EditButtonClickListener(private val activity: _034_TestCompleteNeo) : View.OnClickListener {
    override fun onClick(view: View) {
        _034_TestCompleteNeo.setCommentEnabled(activity, true)
        activity.findViewById<EditText>(ResourceIds.cardCommentText).requestFocus()
        activity.findViewById<ImageView>(ResourceIds.cardEditButton).visibility = View.INVISIBLE

        // Set again on each click, replacing the earlier listener; losing focus disables editing
        // and brings the edit button back.
        activity.findViewById<EditText>(ResourceIds.cardCommentText).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                _034_TestCompleteNeo.setCommentEnabled(activity, false)
                activity.findViewById<ImageView>(ResourceIds.cardEditButton).visibility = View.VISIBLE
            }
        }
    }
}
