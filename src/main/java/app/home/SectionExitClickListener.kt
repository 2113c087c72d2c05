/*
 * Logs a section-end event and opens the section exit dialog, filled from preferences, the study
 * result and session data.
 */
package app.home

import android.view.View
import app.study.nav.event.ScreenEvents
import app.parser.toUrl
import app.ui.SectionExitDialog
import obrirex.castalia.com.obrirex._033_StudyCompleteNeo

class SectionExitClickListener(private val activity: _033_StudyCompleteNeo) : View.OnClickListener {
    override fun onClick(view: View) {
        val url = activity.preferences.getString("icon_url", null).toUrl()
        // The section is passed only when posting is not allowed; otherwise it is null.
        val section =
            if (!activity.postAllowed) activity.studyResult?.section
            else null
        val params = activity.sessionData
        // Missing session data falls back to false, a course id of -1 and null sections.
        val isFromCourseList = params?.isFromCourseSummary ?: false
        val courseId = params?.courseId ?: -1
        val sections = params?.sections
        ScreenEvents.logSectionEndOk(activity.applicationContext)
        SectionExitDialog.newInstance(url, section, sections, isFromCourseList, courseId)
            .show(activity.fragmentManager, "SectionExitDialog")
    }
}
