/*
 * Runs a reorder quiz study card. onCreate builds a ReorderQuizLayout inside the card body layout.
 * For review and commentary views it replays a stored answer; otherwise it configures the card for
 * a fresh attempt. When the base activity calls answerHandler, submitAction marks the answer,
 * stops the timer and packs correctness, elapsed time, module id and the player's answers into
 * JSON for AnswerWordsSubmitTask. The submit action, the show-correct toggle and the height
 * calculation all read cardView, which stays null until onCreate sets it. Until then, submitting
 * does nothing and the height adjustment is zero.
 */
package obrirex.castalia.com.obrirex

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.home.AbstractStudyCardActivity
import app.home.CourseResultHandlerC
import app.home.ReorderRelationListener
import app.home.ResourceIds
import app.api.loaders.AnswerWordsSubmitTask
import app.api.loaders.AnswerWordsTask
import app.event.CardMenuAction
import app.event.NavigationTarget
import app.event.StudyCardFinishEvent
import app.module.lazy.ReorderQuizLayout
import app.study.nav.event.ScreenEvents
import obrirex.castalia.com.obrirex.customparts.ScFooter
import com.squareup.otto.Subscribe
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONException
import org.json.JSONObject

internal open class _029_ScReorderNeo : AbstractStudyCardActivity() {

    /**
     * Does nothing while cardView is null. Otherwise it makes the tapped view unclickable first,
     * so a second tap cannot submit again, and then logs the answer for the current card.
     */
    private val submitAction = object : Function1<View?, Unit> {
        override fun invoke(view: View?) {
            cardView
                ?.let { quizLayout: ReorderQuizLayout ->
                    view?.isClickable = false
                    ScreenEvents.logCardAnswer(applicationContext, parameters!!.studyCard!!.id)

                    // Passing toggleClickListener lets the shown result later flip cardView
                    // between the player's order and the correct one.
                    showRightOrWrong(quizLayout.isAllCorrect(), listener = toggleClickListener)

                    quizLayout.showResults()
                    // The timer is stopped only if it is still running. This happens before its
                    // elapsed time is read below, so the submitted time ends at the moment of
                    // answering.
                    timer?.takeIf { !it.isStopped }
                        ?.stop()

                    // Empty slots become empty strings, so the array keeps one entry per slot: [a,
                    // null, c] is sent as ["a", "", "c"].
                    val playerAnswers = quizLayout.playerAnswers
                        .map {it ?: ""}
                        .toTypedArray()
                    val elapsedTime = timer?.elapsedTime?.toInt() ?: 0
                    // If building the JSON throws JSONException, the trace is printed and an empty
                    // JSONObject is submitted instead, so the submission still goes out.
                    val request = try {
                        AnswerWordsTask.AnswerWordsRequest(quizLayout.isAllCorrect(),
                            elapsedTime,
                            sideModule?.id ?: 0,
                            playerAnswers)
                            .toJson()
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                        JSONObject()
                    }
                    val submitTask = AnswerWordsSubmitTask(this@_029_ScReorderNeo,
                        parameters!!.section!!.id,
                        parameters!!.studyCard!!.id,
                        request,
                        CourseResultHandlerC(this@_029_ScReorderNeo, view))
                    submitTask.execute()
                }
        }
    }

    /**
     * Set once in onCreate; null before that.
     */
    var cardView: ReorderQuizLayout? = null

    // Height of the card view together with its vertical margins.
    private val cardViewSpecificHeight: Int
        get() = cardView?.let {
            // The cast requires a LinearLayout parent. With a measured height of 300 and margins
            // of 8 and 12, the result is 320. Before the view is measured, measuredHeight is 0.
            it.measuredHeight +
                (it.layoutParams as LinearLayout.LayoutParams).run {topMargin + bottomMargin}
        } ?: 0

    /**
     * Serves as surveyHandler, so the survey action does nothing on this card.
     */
    private object NoOpClickListener : Function1<View, Unit> {
        override fun invoke(v: View) {}
    }

    /**
     * Flips cardView's showCorrect and labels the button with the other state: when correct
     * answers are showing, it reads showAnswer. It requires v to be a TextView and cardView to be
     * set.
     */
    val toggleClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            cardView?.toggleShowCorrect()
            (v as TextView).setText(
                if (cardView!!.showCorrect) R.string.showAnswer
                else R.string.showCorrect)
        }
    }

    /**
     * Subtracts the card view's full height from the base body height, e.g. 1000 - 320 = 680.
     */
    override fun calculateBodyHeight(bodyHeight: Int): Int {
        return super.calculateBodyHeight(bodyHeight) - cardViewSpecificHeight
    }

    override val answerHandler: Function1<View?, Unit>
        get() = submitAction

    override val surveyHandler: Function1<View, Unit>
        get() = NoOpClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cardLayout = findViewById<LinearLayout>(ResourceIds.scCardBodyLayout)
        cardView = app.parser.ModelParser.addReorderQuiz(this, cardLayout).also {
            it.setupModule(sideModule!!)
            it.setOnStateChangeListener(ReorderRelationListener(this))
        }

        // Review and commentary views replay a past answer instead of taking a new one.
        if (parameters!!.isQuestionReview || parameters!!.isCardCommentary) {
            findViewById<ScFooter>(ResourceIds.scFooter).resetNextCardButton()
            // A null isCorrect counts as wrong. A correct past answer only resets the holders; a
            // wrong one is loaded and shown as the player's answers.
            if (parameters!!.studyCard?.isCorrect ?: false) {
                cardView!!.resetHolders()
            } else {
                cardView!!.setPastAnswer(parameters!!.studyCard!!)
                cardView!!.showPlayerAnswers()
            }
            cardView!!.showResults()
            showRightOrWrong(cardView!!.isAllCorrect(), true, toggleClickListener)
        } else {
            // A fresh attempt: the layout stays empty until the player reorders it and submits.
            configureCardView(parameters!!)
        }
    }

    @Subscribe
    override fun onFinishEvent(event: StudyCardFinishEvent) {
        super.onFinishEvent(event)
    }

    @Subscribe
    override fun subscribeHeaderEvent(event: CardMenuAction) {
        super.subscribeHeaderEvent(event)
    }

    @Subscribe
    override fun subscribeSignBoardEvent(event: NavigationTarget) {
        super.subscribeSignBoardEvent(event)
    }
}
