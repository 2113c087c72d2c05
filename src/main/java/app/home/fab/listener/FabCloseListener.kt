/*
 * When the close animation it listens to ends, logs that and brings the open study button back by
 * starting the fab_open animation on it and then making it visible.
 */
package app.home.fab.listener

import android.view.View
import android.view.animation.Animation
import app.study.nav.log.LogUtils
import obrirex.castalia.com.obrirex.customparts.home.StartStudyFAB

class FabCloseListener(val studyFab: StartStudyFAB) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        LogUtils.log(StartStudyFAB.TAG, "fab_main_close onAnimationEnd")
        studyFab.openStudyFAB.startAnimation(studyFab.fab_open)
        studyFab.openStudyFAB.visibility = View.VISIBLE
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
