/*
 * Handles the navigation popup: the home, chapter list and course list items open their screens
 * through app.parser helpers, and the chapter list uses the stored chapter index.
 */
package app.common

import android.app.Activity
import android.view.MenuItem
import android.widget.PopupMenu
import app.event.AppBus
import app.event.StudyCardFinishEvent
import app.parser.goHome
import app.parser.openChapterList
import app.parser.openCourseList
import mn.bagshiintuslah800.bagshiin_tuslah.R

class NavMenuItemClickListener(private val activity: Activity, private val chapterIndex: Int) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {

        val consumed = when (item.itemId) {
            R.id.home -> {
                goHome(this.activity)
                true
            }
            R.id.chapterList -> {
                openChapterList(this.activity, this.chapterIndex)
                true
            }
            R.id.courseList -> {
                openCourseList(this.activity)
                true
            }
            else -> false
        }

        // Runs for every item, matched or not, so the finish event and the flip transition happen
        // even when false is returned.
        AppBus.bus.post(StudyCardFinishEvent(true))

        this.activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out)

        return consumed
    }
}
