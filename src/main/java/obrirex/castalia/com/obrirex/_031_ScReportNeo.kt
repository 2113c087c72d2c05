/*
 * Runs a free-text report study card. onCreate adds a ReportEditView to the card body, and the
 * answer button is enabled only while its input is valid. loadAnswerState then either shows a
 * stored report read-only for review and commentary views, or prepares a fresh attempt and, for a
 * verified module, shows the report already submitted. answerHandler and surveyHandler both stop
 * input and the timer and send the same JSON of module id and report text. They differ only in the
 * task and result handler they use. reportView must exist before loadAnswerState or either handler
 * runs.
 */
package obrirex.castalia.com.obrirex

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.home.AbstractStudyCardActivity
import app.home.CourseResultHandlerD
import app.home.ResourceIds
import app.home.SubmitResultHandler
import app.api.loaders.ReportSubmitTask
import app.api.loaders.SubmitSurveyReportTask
import app.event.CardMenuAction
import app.event.NavigationTarget
import app.event.StudyCardFinishEvent
import app.module.lazy.ReportEditView
import app.study.nav.event.ScreenEvents
import obrirex.castalia.com.obrirex.customparts.ScFooter
import obrirex.castalia.com.obrirex.customparts.studycard.RightOrWrong
import com.squareup.otto.Subscribe
import org.json.JSONObject

internal class _031_ScReportNeo : AbstractStudyCardActivity() {

    /**
     * Does nothing while reportView is null. Otherwise it makes the tapped view unclickable so it
     * cannot send twice, and logs the answer.
     */
    private val submitAction = object : Function1<View?, Unit> {
        override fun invoke(v: View?) {
            reportView
                ?.let { reportEditView: ReportEditView ->
                    v?.isClickable = false
                    ScreenEvents.logCardAnswer(applicationContext, parameters!!.studyCard!!.id)

                    // Input is locked before the text is read below, so the report sent is the one
                    // left on screen.
                    reportEditView.disableInput()
                    timer?.takeIf { !it.isStopped }?.stop()

                    // Builds e.g. {"module": 7, "report": "text"}. It throws if sideModule is
                    // null.
                    val request = JSONObject()
                        .put("module", sideModule!!.id)
                        .put("report",
                            reportEditView
                                .findViewById<EditText>(ResourceIds.reportEditText)
                                .text
                                .toString())
                    // A null section sends section id 0.
                    val submitTask = ReportSubmitTask(
                        this@_031_ScReportNeo,
                        parameters!!.section?.id ?: 0,
                        parameters!!.studyCard?.id ?: 0,
                        request,
                        CourseResultHandlerD(this@_031_ScReportNeo, v))
                    submitTask.execute()
                }
        }
    }

    /**
     * Same steps as submitAction, but it sends through SubmitSurveyReportTask with
     * SubmitResultHandler. Because reportView!! is used, it throws rather than skipping when the
     * view was never created.
     */
    private val retryAction = object : Function1<View, Unit> {
        override fun invoke(v: View) {
            reportView!!.let {reportEditView: ReportEditView ->
                v.isClickable = false
                ScreenEvents.logCardAnswer(applicationContext, parameters!!.studyCard!!.id)

                reportEditView.disableInput()
                timer?.takeIf { !it.isStopped }?.stop()

                val request = JSONObject()
                    .put("module", sideModule!!.id)
                    .put("report",
                        reportEditView
                            .findViewById<EditText>(ResourceIds.reportEditText)
                            .text
                            .toString())
                val submitTask = SubmitSurveyReportTask(
                    this@_031_ScReportNeo,
                    parameters!!.section?.id ?: 0,
                    parameters!!.studyCard?.id ?: 0,
                    request,
                    SubmitResultHandler(this@_031_ScReportNeo, v))
                submitTask.execute()
            }
        }
    }

    /**
     * Always shows right or wrong. Points, taken from the module's points and the card's
     * allocation marks, appear only when the report is correct.
     */
    private fun showCorrectionResult(isCorrect: Boolean) {
        findViewById<RightOrWrong>(ResourceIds.scRightOrWrong).showResult(isCorrect)
        if (isCorrect) {
            findViewById<RightOrWrong>(ResourceIds.scRightOrWrong)
                .showPoints(sideModule!!.points, parameters!!.studyCard!!.allocationMarks)
        }
    }

    override val answerHandler: Function1<View?, Unit>
        get() = submitAction

    /**
     * Set in createReportView during onCreate; null before that.
     */
    var reportView: ReportEditView? = null

    override fun calculateBodyHeight(bodyHeight: Int): Int {
        return super.calculateBodyHeight(bodyHeight) - cardViewSpecificHeight
    }

    // Height of the report view together with its vertical margins.
    private val cardViewSpecificHeight: Int
        get() = reportView?.let {
            // With a measured height of 240 and margins of 10 and 10, the result is 260. The cast
            // requires a LinearLayout parent.
            it.run { measuredHeight + (layoutParams as LinearLayout.LayoutParams).run {topMargin + bottomMargin} }
        } ?: 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before loadAnswerState, which uses reportView!!.
        createReportView()
        loadAnswerState()
    }

    private fun createReportView() {
        val cardLayout = findViewById<LinearLayout>(ResourceIds.scCardBodyLayout)
        reportView = ReportEditView(this)
            .apply {
                // The view is attached to the card body before bind fills it from sideModule.
                app.parser.ModelParser.addReportView(cardLayout, this, this@_031_ScReportNeo.resources)
                this.bind(sideModule!!)
                // Valid input enables the answer button; invalid input disables it again.
                onStateChangeListener = object : ReportEditView.OnStateChangeListener {
                    override fun onInputInvalid() = disableNextButton()
                    override fun onInputValid() = enableNextButton()
                }
            }
    }

    private fun loadAnswerState() {
        // Review and commentary views show the stored report read-only with its correction
        // result.
        if (parameters!!.isQuestionReview || parameters!!.isCardCommentary) {
            // The review path: the stored report is loaded and input stays locked, so nothing new
            // can be submitted.
            findViewById<ScFooter>(ResourceIds.scFooter).resetNextCardButton()
            showCorrectionResult(sideModule!!.isCorrected)
            reportView!!.apply {
                setPastAnswer(sideModule!!)
                disableInput()
            }
        } else {
            configureCardView(parameters!!)
            // Unverified modules leave the editor open for a new report.
            sideModule!!.takeIf { it.isVerified }
                ?.let {
                    reportView!!.run{
                        // The lambda sets up the next button, shows the correction result and
                        // hides the character counter. When it runs is up to showSubmittedAnswer.
                        showSubmittedAnswer(sideModule!!) {
                            setupNextButton()
                            showCorrectionResult(sideModule!!.isCorrected)
                            findViewById<TextView>(ResourceIds.limitTextCount)
                                .visibility = View.GONE
                        }
                        // Inside run, findViewById resolves to the report view's own
                        // View.findViewById, so these comment views are looked up within the
                        // report view. They are shown, with the corrector's comment, only for
                        // corrected modules.
                        if (sideModule!!.isCorrected) {
                            findViewById<TextView>(ResourceIds.correctorsCommentLabel).visibility =
                                View.VISIBLE
                            findViewById<TextView>(ResourceIds.correctorsCommentText).visibility = View.VISIBLE
                            findViewById<TextView>(ResourceIds.correctorsCommentText).text =
                                sideModule!!.correctorComment
                        } else {
                            findViewById<TextView>(ResourceIds.correctorsCommentLabel).visibility = View.GONE
                            findViewById<TextView>(ResourceIds.correctorsCommentText).visibility = View.GONE
                        }
                    }
                }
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

    /**
     * Routes the survey action to retryAction, which sends the report through
     * SubmitSurveyReportTask.
     */
    override val surveyHandler: Function1<View, Unit>
        get() = retryAction
}
