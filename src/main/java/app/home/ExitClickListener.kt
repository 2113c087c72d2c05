/*
 * On click, a submitted test logs a section-end event and opens the section exit dialog with the
 * stored icon URL and course data; otherwise the activity just finishes.
 */
package app.home

import android.view.View
import app.study.nav.event.ScreenEvents
import app.parser.toUrl
import app.prefs.getIconUrl
import app.ui.SectionExitDialog
import obrirex.castalia.com.obrirex._034_TestCompleteNeo

class ExitClickListener(private val activity: _034_TestCompleteNeo) : View.OnClickListener {
    override fun onClick(view: View) {
        // Disabled only while this handler runs; it is re-enabled at the end whichever branch was
        // taken.
        view.isClickable = false
        if (activity.isSubmitTest) {
            val url = getIconUrl(activity.defaultPreferences).toUrl()
            ScreenEvents.logSectionEndOk(activity.applicationContext)
            SectionExitDialog.newInstance(
                url, null, null, activity.isFromCourseSummary, activity.courseId)
                .show(activity.fragmentManager, "section_exit_dialog")
        } else {
            activity.finish()
        }
        view.isClickable = true
    }
}
