/*
 * Once the animation it listens to ends, hides the start-study text if it is a TextView, using
 * INVISIBLE so the view keeps its place in the layout instead of collapsing.
 */
package app.home.fab.listener

import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import obrirex.castalia.com.obrirex.customparts.home.StartStudyFAB

class StudyTextHideListener(val fab: StartStudyFAB) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        if (fab.startStudyText is TextView) {
            fab.startStudyText.visibility = View.INVISIBLE
        }
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
