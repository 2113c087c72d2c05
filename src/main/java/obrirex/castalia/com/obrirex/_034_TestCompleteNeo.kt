/*
 * Shows the result of a finished test section: its result text, its score and one inflated row per
 * card, each row with links that open the commentary or the question in PrepareStudyCard. The
 * result comes either as a serialized Batch in the intent (the submit path) or from a
 * TestResultLoader keyed by sectionId. The loader's HTTP state decides between binding, restarting
 * home and showing a snackbar. onCreate reads the extras, wires and themes the posting controls,
 * then either binds at once or starts the loader. The row links hand their card data over through
 * g3Application.savedState.
 */
package obrirex.castalia.com.obrirex

import android.app.Activity
import android.app.LoaderManager
import android.content.Intent
import android.content.Loader
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import app.home.EditButtonClickListener
import app.home.ExitClickListener
import app.home.PostTextWatcher
import app.home.TestPostClickListener
import app.api.loaders.HttpErrors
import app.api.loaders.TestResultLoader
import app.common.Prefs
import app.theme.ThemeColors
import app.study.nav.view.setBackgroundCompat
import app.courses.model.Batch
import app.courses.model.Card
import app.courses.model.Deck
import app.prefs.getIconUrl
import app.parser.makeThemedSnackbar
import app.parser.parseLesson
import app.parser.restartHome
import app.parser.showMaintenanceSnackbar
import app.parser.toUrl

import obrirex.castalia.com.obrirex.customparts.CroppableImageView
import obrirex.castalia.com.obrirex.customparts.common.LoadingNow

import mn.bagshiintuslah800.bagshiin_tuslah.R

import org.json.JSONObject

import java.net.HttpURLConnection

class _034_TestCompleteNeo : Activity(), LoaderManager.LoaderCallbacks<JSONObject> {

	internal val g3Application get() = application as G3Application

	internal val defaultPreferences: SharedPreferences
		get() = PreferenceManager.getDefaultSharedPreferences(applicationContext)

	/**
	 * Null until it is read from the "test_result" extra or parsed from the loader's JSON. While
	 * it is null, bindTestResult returns without touching the views.
	 */
	internal var testResult: Batch? = null
	internal var isFromCourseSummary = false
	/**
	 * True when the screen opens straight after a submission. It decides whether the comment box
	 * is prefilled and the post card kept, whether result cards are swapped for answer cards, and
	 * which exit label is shown.
	 */
	internal var isSubmitTest = false
	internal var answersCards: Deck? = null

	/**
	 * -1 when the intent has no "course_id" extra.
	 */
	internal var courseId: Int = -1
	/**
	 * Sent to TestResultLoader and put into every bundle that StudyCardClickListener builds. It is
	 * -1 when the "section_id" extra is missing.
	 */
	var sectionId: Int = -1

	/**
	 * Fills the header views, merges answer cards on the submit path, then appends one row per
	 * result card to answerListLayout. Rows are only appended, never cleared, so each call adds
	 * another full set.
	 */
	private fun bindTestResult() {
		if (testResult == null) return

		(findViewById<View>(R.id.testSetResultText) as TextView).text = testResult!!.section?.resultText ?: ""
		(findViewById<View>(R.id.testSetScore) as TextView).text = getString(
			R.string.scFractionProgress,
			testResult!!.section?.score,
			testResult!!.section?.total)

		if (isSubmitTest) {
			(findViewById<View>(R.id.cardCommentText) as EditText).setText(testResult!!.lesson?.footer ?: "")
			// Replace each result card with the submitted answer card, carrying over the graded fields.
			if (answersCards != null && answersCards!!.cards != null) {
				// Pairing is by position, so testResult.cards must hold at least as many entries
				// as answersCards or indexing throws. With answers [a0,a1,a2] and results
				// [r0,r1,r2], each ai takes isCorrect, question and commentCardId from ri and then
				// replaces ri in the list.
				var i = 0
				for (card in answersCards!!.cards!!) {
					card.isCorrect = testResult!!.cards!![i].isCorrect
					card.question = testResult!!.cards!![i].question
					card.commentCardId = testResult!!.cards!![i].commentCardId
					testResult!!.cards!!.removeAt(i)
					testResult!!.cards!!.add(i, card)
					i++
				}
			}
		} else {
			(findViewById<View>(R.id.studyCompletePostCard) as CardView).visibility = View.GONE
		}

		// testResult.cards must be non-null here, because the `!!` throws otherwise.
		for (card in testResult!!.cards!!) {
			val lowerLayout = layoutInflater.inflate(
				R.layout.cp_ts__test_complete_answer_list_item_neo, null)

			(lowerLayout.findViewById<View>(R.id.answerListIsCorrectImage) as ImageView).isEnabled = card.isCorrect
			// Caption and colour both follow isCorrect: a correct card gets scQuizCorrectAnswer in
			// scQuizRightColor, and any other card gets the incorrect pair.
			val caption = getString(if (card.isCorrect) R.string.scQuizCorrectAnswer else R.string.scQuizIncorrectAnswer)
			(lowerLayout.findViewById<View>(R.id.answerListItemIsCorrectText) as TextView).text = caption

			val correctColor = ContextCompat.getColor(
				applicationContext,
				if (card.isCorrect) R.color.scQuizRightColor else R.color.scQuizWrongColor
			)
			(lowerLayout.findViewById<View>(R.id.answerListItemIsCorrectText) as TextView).setTextColor(correctColor)


			(lowerLayout.findViewById<View>(R.id.answerListItemCardTitleText) as TextView).text = card.name
			(lowerLayout.findViewById<View>(R.id.answerListItemCardDescription) as TextView).text = card.question

			val commentaryText = lowerLayout.findViewById<View>(R.id.answerListItemShowCommentaryText) as TextView
			// The themed colour is set first so that the disabled branch below can overwrite it.
			commentaryText.setTextColor(ThemeColors(applicationContext).pressedColorStates())
			// Only a positive commentCardId gets a mode 0 listener. Otherwise the link is greyed
			// out and has no listener, so tapping it does nothing.
			if (card.commentCardId > 0) {
				(lowerLayout.findViewById<View>(R.id.answerListItemShowCommentaryText) as TextView
					).setOnClickListener(
						StudyCardClickListener(
							0, card, this@_034_TestCompleteNeo))
			} else {
				val color = ContextCompat.getColor(applicationContext, R.color.actionBarDisabledTextColor)
				(lowerLayout.findViewById<View>(R.id.answerListItemShowCommentaryText) as TextView).setTextColor(color)
			}

			(lowerLayout.findViewById<View>(R.id.answerListItemShowQuestionText) as TextView
				).setTextColor(
					ThemeColors(applicationContext).pressedColorStates())
			(lowerLayout.findViewById<View>(R.id.answerListItemShowQuestionText) as TextView
				).setOnClickListener(
					StudyCardClickListener(
						1, card, this@_034_TestCompleteNeo))

			(findViewById<View>(R.id.answerListLayout) as LinearLayout).addView(lowerLayout)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		courseId = intent.getIntExtra("course_id", -1)
		isFromCourseSummary = intent.getBooleanExtra("is_from_course_summary", false)
		sectionId = intent.getIntExtra("section_id", -1)
		answersCards = intent.getSerializableExtra("answers_cards") as? Deck
		isSubmitTest = intent.getBooleanExtra("is_submit_test", false)

		setContentView(R.layout.act__034_test_complete)

		(findViewById<View>(R.id.sectionExitText) as TextView).setOnClickListener(ExitClickListener(this))
		// The exit control shows the close label outside the submit path and keeps the layout's
		// own text on it.
		if (!isSubmitTest) {
			(findViewById<View>(R.id.sectionExitText) as TextView).text = getString(R.string.close)
		}
		(findViewById<View>(R.id.cardEditButton) as ImageView).setOnClickListener(EditButtonClickListener(this))

		(findViewById<View>(R.id.cardPostToTimeline) as TextView).setOnClickListener(TestPostClickListener(this))
		(findViewById<View>(R.id.cardCommentText) as EditText).addTextChangedListener(PostTextWatcher(this))

		(findViewById<View>(R.id.cardPostToTimeline) as TextView).isEnabled = true

		val themeColors = ThemeColors(applicationContext)
		(findViewById<View>(R.id.testCompleteMain) as RelativeLayout).setBackgroundColor(themeColors.backgroundColor())

		(findViewById<View>(R.id.cardPostToTimeline) as TextView).setTextColor(themeColors.buttonColorStates())
		(findViewById<View>(R.id.cardEditButton) as ImageView).setImageDrawable(
			themeColors.circleIconDrawable(40, R.drawable.ic_edit_pencil))

		val exitTextView = findViewById<View>(R.id.sectionExitText) as TextView
		val exitBackgroundDrawable = themeColors.pressedColorDrawable()
		exitTextView.setBackgroundCompat(exitBackgroundDrawable)

		// When timeline posting is not allowed, both the post button and the edit button are
		// hidden, after they have already been wired and themed.
		if (!Prefs.isPostTimelineAllowed()) {
			(findViewById<View>(R.id.cardPostToTimeline) as TextView).visibility = View.GONE
			(findViewById<View>(R.id.cardEditButton) as ImageView).visibility = View.GONE
		}

		testResult = intent.getSerializableExtra("test_result") as? Batch
		// The result is bound directly only on the submit path with a result present. In every
		// other case loader 0 fetches it by sectionId, and the parsed reply replaces any extra
		// that was read here.
		if (isSubmitTest && testResult != null) {
			bindTestResult()
		} else {
			loaderManager.initLoader(0, null, this)
		}

		val cardMyProfileImage: CroppableImageView = findViewById<View>(R.id.cardMyProfileImage)
			as CroppableImageView
		// The crop size is set from the dimension resources before any icon is loaded into the
		// view.
		cardMyProfileImage.setCropSize(
			resources.getDimensionPixelSize(R.dimen.homeCardProfileImageWidth),
			resources.getDimensionPixelSize(R.dimen.homeCardProfileImageHeight)
		)

		val iconUrl = getIconUrl(defaultPreferences).toUrl()
		// The image is loaded only when toUrl yields a URL, and the layout's default stays
		// otherwise.
		if (iconUrl != null) {
			(findViewById<View>(R.id.cardMyProfileImage) as CroppableImageView)
				.loadFromUrl(iconUrl)
		}
	}

	/**
	 * Shows the loading overlay; onLoadFinished hides it again after every branch.
	 */
	override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<JSONObject> {
		(findViewById<View>(R.id.loadingLayout) as LoadingNow).visibility = View.VISIBLE
		return TestResultLoader(this, sectionId)
	}

	override fun onLoadFinished(objectLoader: Loader<JSONObject>?, jsonObject: JSONObject?) {
		// state holds the HTTP status that the loader recorded, and it alone picks the branch.
		val t: TestResultLoader = objectLoader as TestResultLoader
		when (t.state) {
			HttpURLConnection.HTTP_UNAUTHORIZED -> {
				// A 401 restarts home with the account-unavailable message, but only when the
				// application has no pending URL set.
				if (!g3Application.isPendingUrlSet) {
					restartHome(this, getString(R.string.err_thisAccountIsCurrentlyNotAvailable))
				}
			}

			// A 200 or 201 is parsed into a Batch. When parsing gives null, nothing is bound and
			// the loader stays alive. After a successful bind the loader is destroyed, so a later
			// redelivery cannot append the rows a second time.
			HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_OK -> {
				testResult = jsonObject.parseLesson()
				if (testResult != null) {
					bindTestResult()
					loaderManager.destroyLoader(t.id)
				}
			}

			// A 503 shows the maintenance snackbar on the root layout.
			HttpURLConnection.HTTP_UNAVAILABLE -> {
				showMaintenanceSnackbar(
					findViewById<View>(R.id.testCompleteMain) as RelativeLayout).show()
			}

			else -> {
				// Any other state gets a themed snackbar with the message that
				// ConnectionFailedException builds from that state.
				val exception: HttpErrors.ConnectionFailedException = HttpErrors.ConnectionFailedException(
					applicationContext, t.state)
				makeThemedSnackbar(
					findViewById<View>(R.id.testCompleteMain) as RelativeLayout,
					exception.message).show()
			}
		}

		(findViewById<View>(R.id.loadingLayout) as LoadingNow).visibility = View.GONE
	}

	override fun onLoaderReset(objectLoader: Loader<JSONObject>?) {

	}

	/**
	 * Back returns false without calling super, so Activity's default back handling is never
	 * started. The screen is left through the ExitClickListener on sectionExitText instead.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
		when (keyCode) {
			KeyEvent.KEYCODE_BACK -> false; // Do nothing.
            else -> super.onKeyDown(keyCode, event);
        }

	/**
	 * Mode 0 opens the card's commentary, using commentCardId and is_card_commentary. Mode 1
	 * reviews the question, using card.id and is_question_review. Any other mode ignores the
	 * click. Both modes start PrepareStudyCard with request code 1.
	 */
	internal class StudyCardClickListener(private val mode: Int,
	                                      private val card: Card,
	                                      private val activity: _034_TestCompleteNeo
	) : View.OnClickListener {

		override fun onClick(v: View) {
			when (mode) {
				0 -> {
					v.isClickable = false
					val bundle = Bundle()
					bundle.putInt("section_id", activity.sectionId)
					bundle.putInt("studycard_id", card.commentCardId)
					bundle.putSerializable("studycard", card)
					bundle.putBoolean("is_card_commentary", true)
					// The bundle travels on the application object, and the intent that follows
					// carries no extras.
					activity.g3Application.savedState = bundle
					val intent = Intent(activity.applicationContext, PrepareStudyCard::class.java)
					activity.startActivityForResult(intent, 1)
					v.isClickable = true
				}

				1 -> {
					v.isClickable = false
					val bundle = Bundle()
					bundle.putInt("section_id", activity.sectionId)
					bundle.putInt("studycard_id", card.id)
					bundle.putSerializable("studycard", card)
					bundle.putBoolean("is_question_review", true)
					activity.g3Application.savedState = bundle
					val intent = Intent(activity.applicationContext, PrepareStudyCard::class.java)
					activity.startActivityForResult(intent, 1)
					v.isClickable = true
				}

				else -> {}
			}
		}
	}

	companion object {
		/**
		 * Switches all four input properties together, so the comment box is either fully editable
		 * or fully inert.
		 */
		internal fun setCommentEnabled(activity: _034_TestCompleteNeo, enabled: Boolean) {
			(activity.findViewById<View>(R.id.cardCommentText) as EditText).isClickable = enabled
			(activity.findViewById<View>(R.id.cardCommentText) as EditText).isCursorVisible = enabled
			(activity.findViewById<View>(R.id.cardCommentText) as EditText).isFocusable = enabled
			(activity.findViewById<View>(R.id.cardCommentText) as EditText).isFocusableInTouchMode = enabled
		}
	}
}
