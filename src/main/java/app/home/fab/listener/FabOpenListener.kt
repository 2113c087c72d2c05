/*
 * When the open animation ends, reveals the study menu: the close button, the course list and
 * continue-study buttons, and both their labels each start the fab_open animation and become
 * visible.
 */
package app.home.fab.listener

import android.view.View
import android.view.animation.Animation
import app.study.nav.log.LogUtils
import obrirex.castalia.com.obrirex.customparts.home.StartStudyFAB

class FabOpenListener(val studyFab: StartStudyFAB) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        LogUtils.log(StartStudyFAB.TAG, "fab_main_open onAnimationEnd")
        // One Animation object, fab_open from the StartStudyFAB, is passed to all five views, so
        // any change to it affects each of them.
        studyFab.closeStudyFAB.startAnimation(studyFab.fab_open)
        studyFab.courseListFAB.startAnimation(studyFab.fab_open)
        studyFab.studyContinueFAB.startAnimation(studyFab.fab_open)
        studyFab.courseListFABLabel.startAnimation(studyFab.fab_open)
        studyFab.studyContinueFABLabel.startAnimation(studyFab.fab_open)

        studyFab.closeStudyFAB.visibility = View.VISIBLE
        studyFab.courseListFAB.visibility = View.VISIBLE
        studyFab.studyContinueFAB.visibility = View.VISIBLE
        studyFab.courseListFABLabel.visibility = View.VISIBLE
        studyFab.studyContinueFABLabel.visibility = View.VISIBLE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
