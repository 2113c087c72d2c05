/*
 * Runs a choice study card that can also act as a survey. onCreate adds a choice group to the card
 * body, binds it to sideModule and hands state changes to ScChoiceListener. In commentary or
 * review mode it shows either the correct answer or the stored one and reveals the answers;
 * otherwise the base class configures the card. answerHandler grades, reveals and times the
 * choice, then posts it through AnswerChoiceTask. surveyHandler posts only the chosen items
 * through AnswerSurveyTask, then disables the choice buttons.
 */
package obrirex.castalia.com.obrirex

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import com.google.gson.Gson
import com.squareup.otto.Subscribe
import app.home.AbstractStudyCardActivity
import app.home.CourseResultHandlerB
import app.home.CourseResultHandlerWithToggle
import app.home.ResourceIds
import app.home.ScChoiceListener
import app.study.nav.event.ScreenEvents
import app.common.util.CommonUtils
import app.event.CardMenuAction
import app.event.NavigationTarget
import app.event.StudyCardFinishEvent
import app.api.loaders.AnswerChoiceTask
import app.api.loaders.AnswerSurveyTask
import obrirex.castalia.com.obrirex.customparts.ScChoiceGroup
import obrirex.castalia.com.obrirex.customparts.ScFooter
import org.json.JSONException
import org.json.JSONObject

class _028_ScChoiceNeo : AbstractStudyCardActivity() {

  var scChoiceGroup: ScChoiceGroup? = null
    private set

  override val answerHandler: (View?) -> Unit = answer@{ view ->
    val layoutBf = scChoiceGroup ?: return@answer
    // Making the tapped view unclickable keeps it from submitting twice.
    view?.isClickable = false
    ScreenEvents.logCardAnswer(applicationContext, parameters!!.studyCard!!.id)
    // The grade is read before showAnswers changes what the group displays.
    showRightOrWrong(layoutBf.isAnswerCorrect)
    layoutBf.showAnswers()
    timer?.takeIf { !it.isStopped }?.stop()

    val json: JSONObject = try {
      // A null choice list becomes an empty int array.
      val choiceRequest = AnswerChoiceTask.AnswerChoiceRequest(
          layoutBf.isAnswerCorrect,
          timer?.elapsedTime ?: 0,
          sideModule?.id ?: 0,
          layoutBf.choices?.let { CommonUtils.toIntArray(it) } ?: intArrayOf()
      )
      // Gson writes the request as a string, which is parsed back into a JSONObject. A parse
      // failure falls to the catch below.
      JSONObject(Gson().toJson(choiceRequest, AnswerChoiceTask.AnswerChoiceRequest::class.java))
    } catch (e: JSONException) {
      e.printStackTrace()
      // An empty object is still sent when serialisation fails.
      JSONObject()
    }
    AnswerChoiceTask(
        this,
        parameters!!.section!!.id,
        parameters!!.studyCard!!.id,
        json,
        CourseResultHandlerB(this, view)
    ).execute()
  }

  /**
   * A survey sends only the module and the choices, with no correctness and no timer. A missing
   * section or card id falls back to 0, but sideModule must be set.
   */
  override val surveyHandler: (View) -> Unit = survey@{ v ->
    // return if no elements bound yet.
    val layoutBf = scChoiceGroup ?: return@survey
    // The tapped view is disabled before the request goes out, so a repeat tap cannot resend the
    // survey.
    v.isClickable = false
    ScreenEvents.logCardAnswer(applicationContext, parameters!!.studyCard!!.id)

    val json: JSONObject = try {
      val arrayBf = AnswerSurveyTask.AnswerSurveyChoice(
          sideModule!!.id,
          CommonUtils.toIntArray(layoutBf.choices)
      )
      JSONObject(Gson().toJson(arrayBf, AnswerSurveyTask.AnswerSurveyChoice::class.java))
    } catch (e: JSONException) {
      e.printStackTrace()
      JSONObject()
    }
    AnswerSurveyTask(
        this,
        parameters!!.section?.id ?: 0,
        parameters!!.studyCard?.id ?: 0,
        json,
        CourseResultHandlerWithToggle(this, v)
    ).execute()

    // disable interaction with choices after submit.
    for (index in 0..layoutBf.childCount) {
      // Only RadioButton and CheckBox children are disabled. Other children, and a null from
      // getChildAt, fail both checks and are left alone.
      val item = layoutBf.getChildAt(index)
      if (item is RadioButton || item is CheckBox) item.isEnabled = false
    }
  }

  override fun onCreate(savedState: Bundle?) {
    super.onCreate(savedState)
    val target = findViewById<LinearLayout>(ResourceIds.scCardBodyLayout)
    scChoiceGroup = app.parser.ModelParser.addChoiceGroup(this, target).apply {
      // Choices must be bound before the review branch below, because it shows answers from this
      // data.
      bindChoices(sideModule!!)
      setOnStateChangeListener(ScChoiceListener(this@_028_ScChoiceNeo))
    }

    parameters!!.let { parm ->
      if (parm.isCardCommentary || parm.isQuestionReview) {
        findViewById<ScFooter>(ResourceIds.scFooter).resetNextCardButton()
        // A null card or a null isCorrect counts as not correct. That takes the past-answer
        // branch, where studyCard!! throws if the card is null.
        if (parm.studyCard?.isCorrect == true) {
          scChoiceGroup!!.showCorrectAnswer()
        } else {
          scChoiceGroup!!.setPastAnswer(parm.studyCard!!)
        }
        // Answers are revealed in both review branches before the grade is shown.
        scChoiceGroup!!.showAnswers()
        showRightOrWrong(scChoiceGroup!!.isAnswerCorrect, true)
      } else {
        configureCardView(parm)
      }
    }

  }

  override fun calculateBodyHeight(headerHeight: Int): Int {
    // The choice group's measured height and its vertical margins are subtracted from the base
    // height. For example, 800 minus 240 minus 8 and 8 gives 544.
    scChoiceGroup?.let { layoutBf ->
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
    // The override re-declares Otto's @Subscribe on this class and passes the event to the base
    // class unchanged.
    super.onFinishEvent(event)
  }

  @Subscribe override fun subscribeHeaderEvent(event: CardMenuAction) {
    super.subscribeHeaderEvent(event)
  }

  @Subscribe override fun subscribeSignBoardEvent(event: NavigationTarget) {
    super.subscribeSignBoardEvent(event)
  }

}
