/*
 * Runs a timed test over the cards of one section. On a fresh launch its arguments come from the
 * bundle that newIntent stores on the application object. On recreation they come from the
 * instance state that onSaveInstanceState writes. TestSetBody pages through the cards, and
 * TestSetHeader shows a countdown plus a mark for each answered card. Bus events, received only
 * between onStart and onStop, drive paging, fullscreen tracking, answer marks, exit and submit. A
 * submit posts every card's answer as JSON through SubmitTestsetTask, and a successful reply opens
 * the result screen and finishes this one.
 */
package obrirex.castalia.com.obrirex

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.fragment.app.FragmentActivity

import app.home.ResourceIds
import app.home.TestSetCallbackAdapter
import app.home.TestSetClickListener
import app.api.loaders.SubmitTestsetTask
import app.common.DismissHandler
import app.event.AnswerState
import app.event.AppBus
import app.event.Direction
import app.event.SpareEventThree
import app.event.ScreenMode
import app.event.SpecifiedPosition
import app.event.SubmitEvent
import app.courses.model.Batch
import app.courses.model.Deck
import app.courses.model.Section
import app.courses.model.Card
import app.courses.model.TestSet
import app.config.error.ConnectionFailedException
import app.parser.makeThemedSnackbar
import app.parser.parseLesson
import app.parser.showMaintenanceSnackbar
import app.ui.ProgressDialog
import app.courses.testset.TestSetExitDialog
import app.courses.testset.TestSetSubmitDialog

import obrirex.castalia.com.obrirex.customparts.testset.TestSetBody
import obrirex.castalia.com.obrirex.customparts.testset.TestSetHeader

import app.parser.ModelParser
import com.squareup.otto.Subscribe

import org.json.JSONException
import org.json.JSONObject

class TestSetActivityNeo: FragmentActivity() {
    /**
     * Holds the argument bundle that the lazy properties below read. onCreate must set it before
     * any of them is first used; while it is null, section, courseId and testSet throw
     * IllegalStateException.
     */
    private var savedState: Bundle? = null
    private var isFullscreen: Boolean = false
    /**
     * Index of the current card. The header indicator is kept in step with it, and it is saved and
     * restored under "position".
     */
    private var position: Int = 0
    /**
     * -1 means no saved timer. saveTimers sets both values, getRemainingTime reads them, and
     * onResume clears them once they have been applied.
     */
    private var remainingTime = -1L
    private var leaveTime = -1L

    private val section: Section by lazy { savedState?.getSerializable("section") as? Section
        ?: throw IllegalStateException("data is insufficient.") }

    private val courseId: Int by lazy { savedState?.getInt("course_id")
        ?: throw IllegalStateException("data is insufficient.") }

    private val testSet: TestSet by lazy { savedState?.getSerializable("test_set") as? TestSet
        ?: throw IllegalStateException("data is insufficient.") }

    /**
     * Falls back to false when the key is absent or no bundle is set.
     */
    private val isFromCourseSummary: Boolean by lazy { savedState?.getBoolean("is_from_course_summary") ?: false }

    private val cards: List<Card> by lazy { section.cards }

    /**
     * In fullscreen, back only pauses the video. Otherwise it steps one card back, and on the
     * first card it opens the exit dialog.
     */
    override fun onBackPressed() {
        if (isFullscreen) {
            findViewById<TestSetBody>(ResourceIds.testSetBody).pauseVideo()
        } else {
            if (findViewById<TestSetBody>(ResourceIds.testSetBody).currentItem > 0) {
                handleTransitionEvent(Direction.BACK)
            } else {
                exitTestSet(null)
            }
        }
    }

    @Subscribe
    fun exitTestSet(event: SpareEventThree?) {
        val exitDialog = TestSetExitDialog.newInstance()
        findViewById<TestSetBody>(ResourceIds.testSetBody).currentTestCard?.stopTimer()
        exitDialog.onConfirmListener = {
            finish()
            overridePendingTransition(mn.bagshiintuslah800.bagshiin_tuslah.R.anim.flip_in,
                mn.bagshiintuslah800.bagshiin_tuslah.R.anim.flip_out)
        }
        exitDialog.onCancelListener = { testSetExitDialog ->
            testSetExitDialog.dismiss()
            findViewById<TestSetBody>(ResourceIds.testSetBody).currentTestCard?.startTimer()
        }
        exitDialog.show(fragmentManager, "TestSetExitDialog")
    }

    /**
     * Runs only when the header timer is enabled. It records the milliseconds left and the
     * wall-clock moment of leaving, then pauses the header timer. onSaveInstanceState calls it
     * before writing both values out.
     */
    private fun saveTimers() {
        if (findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout)?.getTimerEnabled() == true) {
            remainingTime = findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).remainingTime
            leaveTime = System.currentTimeMillis()
            findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).pauseTimer()
        }
    }

    /**
     * Subtracts the time spent away from the saved remainder. For example, 60000 ms saved and
     * 15000 ms away gives 45000. The result can be zero or negative, and onResume treats that as
     * time up.
     */
    private fun getRemainingTime(): Long {
        val elapsed = System.currentTimeMillis() - leaveTime
        return remainingTime - elapsed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(mn.bagshiintuslah800.bagshiin_tuslah.R.layout.act__test_set_neo_layout)

        // A fresh launch copies the application's bundle and then clears it, so a later launch
        // cannot pick up these arguments. A recreation takes the instance state, including both
        // timer values.
        if (savedInstanceState == null) {
            (application as G3Application).apply {
                this@TestSetActivityNeo.savedState = Bundle(getSavedState())
                clearSavedState()
            }
        } else {
            savedState = savedInstanceState
            remainingTime = savedState?.getLong("remaining_time", -1L) ?: -1L
            leaveTime = savedState?.getLong("leave_time", -1L) ?: -1L
        }

        position = savedState?.getInt("position", 0) ?: 0

        val cards = section.cards

        findViewById<TestSetBody>(ResourceIds.testSetBody).apply {
            setup(supportFragmentManager, cards)
        }

        // With no saved timer, the header starts from the test set's limitTime. Otherwise it
        // resumes from the saved remainder less the time away, at the restored position.
        if (remainingTime == -1L) {
            findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).initWithMinuteTimer(cards.size, testSet.limitTime)
            findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).setIndicatorText(position)
        } else {
            findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).initWithMilliTimer(cards.size, position, getRemainingTime())
        }
    }

    /**
     * Pauses the header countdown; onDestroy calls it before the activity goes away.
     */
    fun clearHeader() {
        findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).pauseTimer()
    }

    override fun onDestroy() {
        clearHeader()
        super.onDestroy()
    }

    @Subscribe
    fun onYoutubeFullscreenEvent(screenMode: ScreenMode) {
        when(screenMode) {
            ScreenMode.FULLSCREEN -> isFullscreen = true
            ScreenMode.NOT_FULLSCREEN -> isFullscreen = false
            else -> {}
        }
    }

    @Subscribe
    fun onTransitionEvent(direction: Direction) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val view = this.currentFocus
        if (view != null && view is EditText) {
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ handleTransitionEvent(direction) }, 300)
        } else {
            handleTransitionEvent(direction)
        }
    }

    @Subscribe
    fun onMoveIndicator(event: SpecifiedPosition) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val view = this.currentFocus
        if (view != null && view is EditText) {
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                val newPosition = event.toPosition
                findViewById<TestSetBody>(ResourceIds.testSetBody).goToPage(newPosition)
                position = newPosition
                findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).setIndicatorText(position)
            }, 300)
        } else {
            val newPosition = event.toPosition

            findViewById<TestSetBody>(ResourceIds.testSetBody).goToPage(newPosition)
            position = newPosition

            findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).setIndicatorText(position)
        }
    }

    @Subscribe
    fun onSubmitEvent(submitEvent: SubmitEvent) {
        // A time-up submit comes from the header timer or from onResume and skips confirmation. A
        // user submit opens the confirmation dialog instead.
        val fromTimeUp = submitEvent.isTimeUp
        val testCard = findViewById<TestSetBody>(ResourceIds.testSetBody).currentTestCard
        testCard?.stopTimer()
        val fm = fragmentManager
        // The tag check stops a second submit dialog from opening. A time-up submit still goes
        // ahead and closes that dialog if it is showing.
        if (fromTimeUp || fm.findFragmentByTag("testsetSubmitDialog") == null) {
            if (fromTimeUp) {
                findViewById<TestSetBody>(ResourceIds.testSetBody).pauseCurrentCard()
                // Passes the open confirmation dialog, or null if none is showing, so submitTest
                // can dismiss it.
                submitTest(fm.findFragmentByTag("testsetSubmitDialog") as? TestSetSubmitDialog)
            } else {
                findViewById<TestSetBody>(ResourceIds.testSetBody).pauseCurrentCard()
                // The confirmation dialog is told this is not a time-over submit. Its submit
                // listener is bound to this activity, and its callback adapter to the current
                // card.
                val submitDialog = TestSetSubmitDialog()
                val args = Bundle()
                args.putBoolean("is_time_over", false)
                submitDialog.arguments = args
                submitDialog.submitListener = TestSetClickListener(this, submitDialog)
                submitDialog.listener = TestSetCallbackAdapter(testCard)
                submitDialog.show(fragmentManager, "testsetSubmitDialog")
            }
        }
    }

    /**
     * Pauses the header, shows a progress dialog and builds the post: the section id plus each
     * card's answer and score through ModelParser.putCardAnswer. A JSONException is printed, and
     * whatever was built up to that point is still sent.
     */
    fun submitTest(submitDialog: TestSetSubmitDialog?) {
        findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).pauseTimer()
        val progressDialog = ProgressDialog.newInstance(0, mn.bagshiintuslah800.bagshiin_tuslah.R.string.ios_submitting)
        progressDialog.show(fragmentManager, "AnswerSendNowDialog")
        val handler = DismissHandler(progressDialog)
        val postData = JSONObject()
            try {
                postData.put("testset_section_id", this.section.id)

                for (card in this.cards) {
                    ModelParser.putCardAnswer(postData, card, card.score)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        var playerId = prefs.getInt("player_id", -1)
        var apiToken = prefs.getString("api_token", "")

        SubmitTestsetTask(applicationContext, postData, { code: Int, response: JSONObject? ->
            handler.sendMessage(Message.obtain())
            // A failed submit keeps the test and its answers on screen, and says why.
            if (code != 200 && code != 201) {
                val root = findViewById<View>(ResourceIds.testSetBody)
                (if (code == 503) showMaintenanceSnackbar(root) else makeThemedSnackbar(root, ConnectionFailedException(applicationContext, code).message)).show()
                return@SubmitTestsetTask
            }

            // A 200 or 201 reply is parsed into a Batch, which launchResultActivity hands to the
            // result screen.
            val testResult = response.parseLesson()!!

            launchResultActivity(this, testResult)
        }).execute(*emptyArray<Uri.Builder>())
        // The confirmation dialog closes as soon as the task starts, without waiting for the
        // reply.
        submitDialog?.dismiss()
    }

    override fun onPause() {
        // Pauses the current card while the activity is not in front; onResume resumes it.
        findViewById<TestSetBody>(ResourceIds.testSetBody).pauseCurrentCard()
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
        findViewById<TestSetBody>(ResourceIds.testSetBody).resumeCurrentCard()
        if (leaveTime == -1L) { // no saved leave time: start the timer from the beginning
            findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).startTimer()
        } else {
            // If the time ran out while away, the test is submitted as time-up and the header
            // timer is reset. In both cases remainingTime and leaveTime are cleared afterwards.
            if (findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout)?.getTimerEnabled() == true) {
                // For example, 30000 ms saved and 10000 ms away restarts the timer at 20000. With
                // 40000 ms away the result is -10000, which triggers a time-up submit.
                val newRT = getRemainingTime()
                if (newRT > 0) {
                    findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).startTimerWithLimit(newRT)
                } else {
                    onSubmitEvent(SubmitEvent(true))
                    findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).resetTimer()
                }
                remainingTime = -1
                leaveTime = -1
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Captures the timer first so the saved values are current. Every argument is then written
        // under the keys onCreate reads, so a recreation takes onCreate's restore branch.
        saveTimers()

        outState?.apply {
            putInt("position", position)
            putInt("course_id", courseId)
            putSerializable("section", section)
            putSerializable("test_set", testSet)
            putBoolean("is_from_course_summary", isFromCourseSummary)
            putLong("remaining_time", remainingTime)
            putLong("leave_time", leaveTime)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        // Bus events reach this activity only between this registration and the unregister in
        // onStop.
        AppBus.bus.register(this)

        // Restores the answered marks on each start, for example after recreation, from each
        // card's own validity.
        for ((i, card) in cards.withIndex()) {
            if (card.isValid()) {
                findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).markAnswered(i)
            }
        }
    }

    @Subscribe
    fun onQuizStateChange(state: AnswerState) {
        when(state) {
            AnswerState.ANSWERED -> findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).markAnswered(position)
            AnswerState.NOT_ANSWERED -> findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).resetIndicator(position)
            else -> {}
        }
    }

    override fun onStop() {
        AppBus.bus.unregister(this)
        super.onStop()
    }

    companion object Factory {
        /**
         * The arguments travel on the application object rather than as intent extras. The
         * activity's onCreate reads and clears them on a fresh launch.
         */
        fun newIntent(application: Application,
                      courseId: Int, section: Section,
                      isFromSummary: Boolean, testSet: TestSet): Intent
        {
            val app = (application as G3Application)
            val args = Bundle().apply {
                putInt("course_id", courseId)
                putSerializable("section", section)
                putBoolean("is_from_course_summary", isFromSummary)
                putSerializable("test_set", testSet)
            }

            app.setSavedState(args)
            return Intent(application, TestSetActivityNeo::class.java)
        }

        private fun launchResultActivity(neo: TestSetActivityNeo, testResult: Batch) {
            val deck = Deck().apply {
                // The cast needs the section's card list to be an ArrayList at runtime; any other
                // List type throws ClassCastException.
                cards = neo.cards as ArrayList<Card>
            }
            with (
                Intent(neo.applicationContext, _034_TestCompleteNeo::class.java).apply {
                    putExtra("course_id", neo.courseId)
                    putExtra("section_id", neo.section.id)
                    putExtra("is_from_course_summary", neo.isFromCourseSummary)
                    putExtra("answers_cards", deck)
                    putExtra("is_submit_test", true)
                    putExtra("test_result", testResult)
                }

            ) {
                neo.apply {
                    // Starts the result screen with request code 1 and finishes the test, so back
                    // from the result screen does not return here.
                    startActivityForResult(this@with, 1)
                    finish()
                }
            }
        }
    }

    fun handleTransitionEvent(direction: Direction) {
        // Only BACK and NEXT move a card; any other direction just refreshes the indicator.
        when (direction) {
            Direction.BACK -> findViewById<TestSetBody>(ResourceIds.testSetBody).moveToPreviousCard()
            Direction.NEXT -> findViewById<TestSetBody>(ResourceIds.testSetBody).moveToNextCard()
            else -> {}
        }


        // Reads the index back from the body instead of counting it here. At the first or last
        // card, where the body cannot move further, position therefore stays where it is.
        position = findViewById<TestSetBody>(ResourceIds.testSetBody).currentItem

        findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).setIndicatorText(position)
        findViewById<TestSetHeader>(ResourceIds.testSetHeaderLayout).setIndicatorPosition(position)
    }
}
