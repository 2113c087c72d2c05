package app.home

import android.view.View
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import obrirex.castalia.com.obrirex.TestSetActivityNeo
import obrirex.castalia.com.obrirex.TestSetIntroActivity

/**
 * The intro's start button: opens the timed test for the intro's section and closes the intro,
 * whose finish adds the flip animation.
 */
class StartTestClickListener(private val activity: TestSetIntroActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        EventLogger.logEvent(activity.applicationContext, ScreenName.TESTSET_INTRO.code,
            UserAction.TAKE_THE_TEST.code, ScreenName.CARD.code, activity.section.id)
        activity.startActivity(TestSetActivityNeo.newIntent(activity.application, activity.courseId,
            activity.section, activity.isFromCourseSummary, activity.testSetInfo))
        activity.finish()
    }
}
