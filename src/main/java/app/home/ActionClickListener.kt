/*
 * Forwards a click to the activity's postComment, passing the clicked view and the position and
 * subPosition fixed at construction.
 */
package app.home

import android.view.View
import obrirex.castalia.com.obrirex.StudyCardActivityNeo

class ActionClickListener(private val activity: StudyCardActivityNeo,
                          private val position: Int,
                          private val subPosition: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.postComment(view, position, subPosition)
    }
}
