/*
 * Logs the info click, then hands the chapter and course id to a new ChapterInfoDialog through its
 * arguments bundle, which the platform keeps when the dialog is recreated.
 */
package app.home

import android.os.Bundle
import android.view.View
import app.courses.model.Chapter
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction

/** A chapter card's info icon: shows the chapter's name and description in ChapterInfoDialog. */
class ChapterInfoClickListener(
    private val fragment: CourseSummaryFragment,
    private val chapter: Chapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Logged as a move from the chapter list to chapter details, carrying the chapter and
        // course ids.
        EventLogger.logEvent(fragment.activity.applicationContext, ScreenName.CHAPTER_LIST.code,
            UserAction.CLICK_CHAPTER_INFO.code, ScreenName.CHAPTER_DETAILS.code, chapter.id, fragment.courseId)
        val dialog = ChapterInfoDialog()
        dialog.arguments = Bundle().apply {
            putSerializable("chapter", chapter)
            putInt("courseId", fragment.courseId)
        }
        dialog.show(fragment.fragmentManager, "ChapterInfoDialog")
    }
}
