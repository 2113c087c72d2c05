/*
 * Runs a fill-in-the-blank study card. onCreate first builds the input layout in the card body and
 * binds it to sideModule. The next button is enabled on onAllFilled and disabled on
 * onAnswersCleared. In commentary or review mode the stored answer is loaded, graded and locked at
 * once; otherwise the base class configures the card. answerHandler grades and locks the input,
 * stops the timer and posts the result through AnswerWordsTask.
 */
package obrirex.castalia.com.obrirex

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.otto.Subscribe
import app.home.AbstractStudyCardActivity
import app.home.CourseResultHandlerA
import app.home.ResourceIds
import app.study.nav.event.ScreenEvents
import app.event.CardMenuAction
import app.event.NavigationTarget
import app.event.StudyCardFinishEvent
import app.api.loaders.AnswerWordsTask
import obrirex.castalia.com.obrirex.customparts.ScFooter
import obrirex.castalia.com.obrirex.customparts.ScInputFillBlankLayout
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONException
import org.json.JSONObject

class _025_ScFillBlankNeo : AbstractStudyCardActivity() {

  var inputLayout: ScInputFillBlankLayout? = null
    private set

  override val answerHandler: (View?) -> Unit = answer@{ view ->
    val layoutBf = inputLayout ?: return@answer
    // Making the tapped view unclickable keeps it from sending the same answer twice.
    view?.isClickable = false

    // log the card answer.
    ScreenEvents.logCardAnswer(
        applicationContext,
        parameters!!.studyCard!!.id)

    // show the result, then lock the inputs.
    showRightOrWrong(layoutBf.checkAnswers(), listener = hintClickListener)
    layoutBf.lockAnswers()

    // stop the timer.
    timer?.takeIf { !it.isStopped }?.stop()

    // Elapsed time and module id fall back to 0, and a missing player answer becomes an empty
    // array.
    val json = try {
      AnswerWordsTask.AnswerWordsRequest(
          layoutBf.checkAnswers(),
          timer?.elapsedTime ?: 0,
          sideModule?.id ?: 0,
          layoutBf.playersAnswer ?: emptyArray()
      ).toJson()
    } catch (e: JSONException) {
      // On a JSON failure an empty object is still sent.
      e.printStackTrace()
      JSONObject()
    }
    AnswerWordsTask(
        this,
        parameters!!.section!!.id,
        parameters!!.studyCard!!.id,
        json,
        CourseResultHandlerA(this, view)
    ).execute()
  }

  override val surveyHandler: (View) -> Unit = {}

  /**
   * Each tap flips the layout between showing answers and not, then relabels the tapped view. The
   * view must be a TextView or the cast throws.
   */
  val hintClickListener = View.OnClickListener { view ->
    inputLayout?.toggleAnswers()
    (view as TextView).setText(
        if (inputLayout!!.isShowingAnswers) R.string.showAnswer
        else R.string.showCorrect
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // setupLayout must run before initAnswerState, which dereferences inputLayout with !!.
    setupLayout()
    initAnswerState()
  }

  fun setupLayout() {
    inputLayout = findViewById<LinearLayout>(ResourceIds.scCardBodyLayout).let { target ->
      app.parser.ModelParser.addFillBlankLayout(this, target).also {
        it.setQuizData(sideModule!!)
        it.setOnStateChangeListener(object : ScInputFillBlankLayout.StateChangeListener {
          override fun onAnswersCleared() = disableNextButton()
          override fun onAllFilled() = enableNextButton()
        })
      }
    }
  }

  fun initAnswerState() {
    parameters!!.let { parm ->
      if (parm.isCardCommentary || parm.isQuestionReview) {
        findViewById<ScFooter>(ResourceIds.scFooter).resetNextCardButton()
        // The stored answer is loaded before checkAnswers, so the grade reflects the past answer
        // rather than empty blanks.
        inputLayout!!.setPastAnswer(parm.studyCard!!)
        val answeredCorrectly = inputLayout!!.checkAnswers()
        inputLayout!!.lockAnswers()
        showRightOrWrong(answeredCorrectly, true, hintClickListener)
      } else {
        configureCardView(parm)
      }
    }
  }

  override fun calculateBodyHeight(headerHeight: Int): Int {
    // For example, a base height of 800, a measured layout of 300 and margins of 16 and 16 leave
    // 468. Before measuring, measuredHeight is 0, so only the margins are removed.
    inputLayout?.let { layoutBf ->
      // remove it entirely from the available body height.
      return super.calculateBodyHeight(headerHeight) - layoutBf.measuredHeight -
          (layoutBf.layoutParams as LinearLayout.LayoutParams).let {
        it.topMargin + it.bottomMargin
      }
    }
    return super.calculateBodyHeight(headerHeight)
  }

  /* event handling */

  @Subscribe override fun onFinishEvent(event: StudyCardFinishEvent) {
    super.onFinishEvent(event)
  }

  @Subscribe override fun subscribeHeaderEvent(event: CardMenuAction) {
    super.subscribeHeaderEvent(event)
  }

  @Subscribe override fun subscribeSignBoardEvent(event: NavigationTarget) {
    super.subscribeSignBoardEvent(event)
  }

}
