/*
 * Handles the study card popup menu. Each of the chapter list, course list and home items starts a
 * CardEndTask for the current course and section, then navigates away at once without waiting for
 * that task. Whatever item was chosen, a StudyCardFinishEvent is posted on the app bus and the
 * flip animation is applied. Only those three items report the click as handled.
 */
package app.common

import android.app.Activity
import android.view.MenuItem
import android.widget.PopupMenu
import app.api.loaders.CardEndTask
import app.event.AppBus
import app.event.StudyCardFinishEvent
import app.parser.goHome
import app.parser.openChapterList
import app.parser.openCourseList
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONObject

class MenuActionListener(private val activity: Activity, private val courseId: Int, private val sectionId: Int, private val chapterIndex: Int) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        var handled = false
        when (item.itemId) {
            R.id.chapterList -> {
                val task = CardEndTask(activity, courseId, sectionId, ActionCallback.chapterListAction)
                task.execute()
                // Navigation follows execute directly, so the screen changes whether or not the
                // end request has finished.
                openChapterList(activity, chapterIndex)
                handled = true
            }
            R.id.courseList -> {
                val task = CardEndTask(activity, courseId, sectionId, ActionCallback.courseListAction)
                task.execute()
                openCourseList(activity)
                handled = true
            }
            R.id.home -> {
                val task = CardEndTask(activity, courseId, sectionId, ActionCallback.homeAction)
                task.execute()
                goHome(activity)
                handled = true
            }
        }
        // Runs for unmatched items too, which then return false after still posting the event and
        // animation.
        AppBus.bus.post(StudyCardFinishEvent(true))
        activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        return handled
    }

    /**
     * The private constructor limits instances to the three shared ones in the companion, one per
     * destination, passed as the task callbacks.
     */
    class ActionCallback private constructor(private val id: Int) : Function2<Int, JSONObject?, kotlin.Unit> {

        override fun invoke(p1: Int, p2: JSONObject?) {

        }

        companion object {
            val homeAction = ActionCallback(0)
            val courseListAction = ActionCallback(1)
            val chapterListAction = ActionCallback(2)
        }
    }
}
