/*
 * Shows the end-of-section screen once a study section is finished. It rebuilds the navigation
 * parameters from the application's saved state and decides whether posting is allowed, based on
 * the section that follows the current one. It then wires the click listeners and starts a
 * background task that completes the section on the server. That task's status code picks the
 * outcome: fill the review and the comment field, show a snackbar, or restart home. The rest of
 * onCreate loads the profile image, plays a sound, applies the theme colours and can hide the post
 * controls.
 */
package obrirex.castalia.com.obrirex

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.home.CommentEditClickListener
import app.home.ResourceIds
import app.home.SectionExitClickListener
import app.home.StudyCompletePostClickListener
import app.api.loaders.CompleteSectionTask
import app.config.error.ConnectionFailedException
import app.courses.model.Review
import app.navigation.StudyCardNavigator
import app.parser.makeThemedSnackbar
import app.parser.parseCategory
import app.parser.parseSection
import app.parser.restartHome
import app.parser.showMaintenanceSnackbar
import app.parser.toUrl
import app.parser.ChapterParser
import app.common.PrefKey
import app.common.Prefs
import app.common.SoundPlayer
import app.theme.ThemeColors
import app.study.nav.view.ViewUtils

import obrirex.castalia.com.obrirex.customparts.CroppableImageView
import obrirex.castalia.com.obrirex.customparts.common.LoadingNow

import app.parser.ModelParser

import mn.bagshiintuslah800.bagshiin_tuslah.R

import org.json.JSONObject

import java.net.URL

class _033_StudyCompleteNeo : Activity() {
    /**
     * Set only in the 200/201 branch of the task; it stays null until then, and also when that
     * response has no JSON body.
     */
    var studyResult: Review? = null
    var sessionData: StudyCardNavigator.NavigationParams? = null
    /**
     * Stays false unless a section after the current one is found in the list.
     */
    var postAllowed: Boolean = false

    val app: G3Application
        get() = this.application as G3Application

    val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.act__033_study_complete)

        // Without saved state, onCreate stops right after the layout is set, so no listeners,
        // task, sound or theming are applied.
        val savedState = this.app.savedState?:return
        val params = StudyCardNavigator.NavigationParams(savedState)
        this.sessionData = params
        // Posting permission is taken from the section that follows the current one
        val current = params.section
        // The flag records that the previous element matched the current id. For ids [5, 7, 9]
        // with current 7, index 1 sets the flag and index 2 stores nextSectionIndex = 2. If the
        // current section is last, the index stays -1. Null ids compare as -1, so a null entry
        // matches a null current section.
        var nextToCurrent = false
        var nextSectionIndex = -1
        var index = 0
        for (sect in params.sections ?: emptyArray()) {
            if (nextToCurrent) {
                nextSectionIndex = index
            }
            nextToCurrent = (sect?.id ?: -1) == (current?.id ?: -1)
            index++
        }
        // Index 0 can never be stored, because the flag starts false, so this test means a
        // following section was found.
        if (nextSectionIndex > 0) {
            // Throws if the list entry at that index is null.
            this.postAllowed = params.sections!![nextSectionIndex]!!.postAllowed
        }

        (this.findViewById<View>(ResourceIds.sectionExitText) as TextView).setOnClickListener(SectionExitClickListener(this))
        (this.findViewById<View>(ResourceIds.cardEditButton) as ImageView).setOnClickListener(CommentEditClickListener(this))
        (this.findViewById<View>(ResourceIds.cardPostToTimeline) as TextView).setOnClickListener(StudyCompletePostClickListener(this))

        // Stays visible until onPostExecute hides it, whatever the status was.
        val loading = this.findViewById<View>(ResourceIds.loadingLayout) as LoadingNow
        loading.visibility = View.VISIBLE

        // A missing current section sends -1 as the section id.
        object : CompleteSectionTask(this@_033_StudyCompleteNeo.applicationContext, params.section?.id ?: -1) {
            override fun onPostExecute(any: JSONObject?) {
                val jsonObject = any as JSONObject?
                when (this.state) {
                    200, 201 -> {
                        val result = if (jsonObject != null) {
                            Review().apply {
                                parseCategory(jsonObject.optJSONObject("player"))
                                ModelParser.parseBook(jsonObject.optJSONObject("course"))
                                ChapterParser.parseChapter(jsonObject.optJSONObject("chapter"))
                                parseSection(jsonObject.optJSONObject("section"))
                                // The review keeps the parsed next_section as its section and the
                                // parsed action as its lesson.
                                this.section = parseSection(jsonObject.optJSONObject("next_section"))
                                this.lesson = ModelParser.parseLesson(jsonObject.optJSONObject("action"))
                            }
                        } else {
                            null
                        }
                        this@_033_StudyCompleteNeo.studyResult = result

                        // Prefills the comment field with the lesson footer, or with an empty
                        // string when the result, lesson or footer is null.
                        val footer = this@_033_StudyCompleteNeo.studyResult?.lesson?.footer ?: ""
                        (this@_033_StudyCompleteNeo.findViewById<View>(ResourceIds.cardCommentText) as EditText).setText(footer)
                    }
                    503 -> showMaintenanceSnackbar(this@_033_StudyCompleteNeo.findViewById<View>(ResourceIds.studyCompleteMain) as RelativeLayout).show()
                    // On 401 the home screen is restarted with an error message only when the
                    // application has no pending URL set. Otherwise nothing is shown for this
                    // status.
                    401 -> if (!this@_033_StudyCompleteNeo.app.isPendingUrlSet) {
                        val msg = this@_033_StudyCompleteNeo.getString(R.string.err_thisAccountIsCurrentlyNotAvailable)
                        restartHome(this@_033_StudyCompleteNeo, msg)
                    }
                    else -> {
                        // Any other status, such as 404 or 500, is turned into a themed snackbar
                        // built from the exception's message.
                        val exception = ConnectionFailedException(this@_033_StudyCompleteNeo.applicationContext, this.state)
                        makeThemedSnackbar(this@_033_StudyCompleteNeo.findViewById<View>(ResourceIds.studyCompleteMain) as RelativeLayout, exception.message).show()
                    }
                }

                // Runs after every branch, so the loader is hidden and the post card is shown even
                // after an error.
                loading.visibility = View.GONE

                val postCard = this@_033_StudyCompleteNeo.findViewById<View>(ResourceIds.studyCompletePostCard) as CardView
                postCard.visibility = View.VISIBLE
            }
        }.execute()

        (this.findViewById<View>(ResourceIds.cardMyProfileImage) as CroppableImageView)
                .setCropSize(this.resources.getDimensionPixelSize(R.dimen.homeCardProfileImageWidth), this.resources.getDimensionPixelSize(R.dimen.homeCardProfileImageHeight))
        // The stored icon URL may be absent. The image loads only when the conversion yields a
        // URL.
        val url = this.preferences.getString("icon_url", null).toUrl()
        if (url is URL) {
            (this.findViewById<View>(ResourceIds.cardMyProfileImage) as CroppableImageView).loadFromUrl(url)
        }

        SoundPlayer.instance.playSound(R.raw.level_complete_sound_7)

        val colors = ThemeColors(this.applicationContext)
        (this.findViewById<View>(ResourceIds.studyCompleteMain) as RelativeLayout).setBackgroundColor(colors.backgroundColor())
        (this.findViewById<View>(ResourceIds.cardPostToTimeline) as TextView).setTextColor(colors.mainColor())
        (this.findViewById<View>(ResourceIds.cardEditButton) as ImageView).setImageDrawable(colors.circleIconDrawable(40, R.drawable.ic_edit_pencil))
        ViewUtils.setViewBackground(this.findViewById<View>(ResourceIds.sectionExitText) as TextView, colors.pressedColorDrawable())

        // A missing preference defaults to true, which leaves the post and edit controls visible.
        if (!Prefs.prefs.getBoolean(PrefKey.is_allow_post_timeline.name, true)) {
            (this.findViewById<View>(ResourceIds.cardPostToTimeline) as TextView).visibility = View.GONE
            (this.findViewById<View>(ResourceIds.cardEditButton) as ImageView).visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Returning false without calling super means the back key is not handled here, so
            // pressing back does not leave this screen.
            KeyEvent.KEYCODE_BACK -> return false
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        @JvmStatic
        fun setCommentEditable(activity: _033_StudyCompleteNeo, editable: Boolean) {
            (activity.findViewById<View>(ResourceIds.cardCommentText) as EditText).isClickable = editable
            (activity.findViewById<View>(ResourceIds.cardCommentText) as EditText).isCursorVisible = editable
            (activity.findViewById<View>(ResourceIds.cardCommentText) as EditText).isFocusable = editable
            (activity.findViewById<View>(ResourceIds.cardCommentText) as EditText).isFocusableInTouchMode = editable
        }
    }
}
