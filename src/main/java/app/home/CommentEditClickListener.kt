/*
 * Click handler that puts the study-complete screen's comment field into edit mode: it makes the
 * text editable, focuses it and hides the edit icon.
 */
package app.home

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import obrirex.castalia.com.obrirex._033_StudyCompleteNeo
import mn.bagshiintuslah800.bagshiin_tuslah.R

class CommentEditClickListener(val activity: _033_StudyCompleteNeo):
    View.OnClickListener {
    override fun onClick(v: View?) {
        _033_StudyCompleteNeo.setCommentEditable(activity, true)
        activity.findViewById<EditText>(R.id.cardCommentText).requestFocus()
        activity.findViewById<ImageView>(R.id.cardEditButton).apply {
            visibility = View.INVISIBLE
        }
        // Each click installs this listener again; losing focus locks the text and shows the icon
        // again.
        activity.findViewById<EditText>(R.id.cardCommentText).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus){
                _033_StudyCompleteNeo.setCommentEditable(activity, false)
                activity.findViewById<ImageView>(R.id.cardEditButton).apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
