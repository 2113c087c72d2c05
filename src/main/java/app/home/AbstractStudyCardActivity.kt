/*
 * Base screen for study cards that adds an answer or survey button, an optional countdown timer
 * and a right/wrong result bar to the card body. configureCardView picks the setup by card type.
 * Clicking the answer button or letting the timer run out both call the subclass's answerHandler.
 * setupNextButton then swaps that same button's click so it advances to the next card.
 * calculateBodyHeight shrinks the body by the height of these added views, and the lifecycle
 * overrides keep the timer running only while the screen is active.
 */
package app.home

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.study.nav.event.ScreenEvents
import app.common.SoundPlayer
import app.theme.ThemeColors
import app.study.nav.view.ViewUtils
import app.navigation.StudyCardNavigator
import app.module.lazy.TimerView
import obrirex.castalia.com.obrirex.StudyCardActivityNeo
import obrirex.castalia.com.obrirex.customparts.studycard.RightOrWrong
import obrirex.castalia.com.obrirex.customparts.studycard.SurveyBar
import mn.bagshiintuslah800.bagshiin_tuslah.R

abstract class AbstractStudyCardActivity : StudyCardActivityNeo() {

    /**
     * Stays null unless createTimer found a positive time limit on the card.
     */
    internal var timer: TimerView? = null
    /**
     * Holds whichever button configureCardView created; the same view acts as answer or survey
     * button and later as next button as its click listener is replaced.
     */
    var nextButton : TextView? = null

    /**
     * Starts from the parent's height and subtracts the button with its vertical margins, the
     * result bar when reviewing and it is visible, and the survey bar for type 6 cards. Example:
     * 1000 from super and a 100 px button with 10 px margins on each side gives 1000 - 120 = 880.
     */
    override fun calculateBodyHeight(headerHeight: Int): Int{
        var height = super.calculateBodyHeight(headerHeight)
        nextButton?.let{
            val parameters = it.layoutParams as LinearLayout.LayoutParams
            height -= it.measuredHeight + parameters.topMargin + parameters.bottomMargin
        }
        val navParams = parameters
        if (navParams != null && navParams.isQuestionReview && findViewById<RightOrWrong>(R.id.scRightOrWrong).visibility == View.VISIBLE)
            height -= findViewById<RightOrWrong>(R.id.scRightOrWrong).measuredHeight

        // survey card
        if (navParams != null && navParams.studyCard!!.cardType == 6)
            height -= findViewById<SurveyBar>(R.id.scSurveyLayout).measuredHeight

        return height;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Comment views are hidden on every card screen built on this class.
        hideCommentLayouts()
    }

    fun hideCommentLayouts(){
        val parentLayout = findViewById<RelativeLayout>(R.id.scCommentPostLayout)
        parentLayout.visibility = View.GONE
        val commentLayout = findViewById<LinearLayout>(R.id.commentLayout)
        commentLayout.visibility = View.GONE
    }

    abstract val answerHandler: (View?)->Unit
    fun setupNextButton(){
        nextButton!!.text = getString(R.string.toNext)
        enableNextButton()
        // Replaces the answer listener; turning off clicks at once keeps a second tap from
        // starting a second slide.
        nextButton!!.setOnClickListener {handle->
            handle.isClickable = false
            // The visit is logged only when a following card exists (nextCardId above zero), but
            // the slide proceeds either way.
            if (parameters!!.studyCard!!.nextCardId > 0)
                ScreenEvents.logNextCard(applicationContext, parameters!!.studyCard!!.id)
            createHelper().proceedWithSlide(parameters!!)
        }
    }

    fun applyButtonBackground(){
        val vs = ThemeColors(applicationContext)
        ViewUtils.setViewBackground(nextButton!!, vs.pressedColorDrawable())
    }

    fun createAnswerButton(){
        val bodyView = findViewById<LinearLayout>(R.id.scCardBodyLayout)
        nextButton = app.parser.ModelParser.addAnswerButton(
            this, bodyView
        )
        // Answers are submitted once: the view stops taking clicks and the timer halts before
        // answerHandler runs; SubmitResultHandler makes the view clickable again.
        nextButton!!.setOnClickListener {clickEvent->
            clickEvent.isClickable = false
            timer?.stop()
            answerHandler(clickEvent)
        }
    }

    fun createTimer(){
        val parentView = findViewById<RelativeLayout>(R.id.sc_left_layout)
        val bodyScroll = findViewById<ScrollView>(R.id.scCardBodyScroll)
        // A missing card or limit counts as 0, and then no timer is created.
        val timerSeconds = parameters!!.studyCard?.limitTime?:0
        if (timerSeconds > 0){
            val timerView = TimerView(this, timerSeconds)
            timerView.setGravity(Gravity.RIGHT)
            parentView.addView(timerView)
            // addView into a RelativeLayout gives RelativeLayout.LayoutParams, so the cast holds;
            // the two rules pin the timer to the top-right corner of the scrolling body.
            val uParams = timerView.layoutParams as RelativeLayout.LayoutParams
            uParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            uParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            uParams.addRule(RelativeLayout.ALIGN_RIGHT, bodyScroll.id)
            uParams.addRule(RelativeLayout.ALIGN_TOP, bodyScroll.id)
            uParams.topMargin = resources.getDimensionPixelSize(R.dimen.scQuizTimerVMargin)
            uParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.scQuizTimerVMargin)
            uParams.leftMargin = resources.getDimensionPixelSize(R.dimen.scQuizTimerHMargin)
            uParams.rightMargin = resources.getDimensionPixelSize(R.dimen.scQuizTimerHMargin)
            timer = timerView
            // Expiry runs the same handler as the answer button.
            timer!!.onTimerOver = answerHandler
        }
    }

    fun disableNextButton(){
        nextButton?.let {
            // Gray text marks the disabled state; enableNextButton reverses all three settings
            // with white text.
            it.setTextColor(ContextCompat.getColor(applicationContext,R.color.gray5))
            it.isEnabled = false
            it.isClickable = false
        }
    }

    fun enableNextButton(){
        nextButton?.let {
            it.setTextColor(ContextCompat.getColor(applicationContext,R.color.white))
            it.isEnabled = true
            it.isClickable = true
        }
    }

    fun showAnswerResult(status: Boolean){
        findViewById<RightOrWrong>(R.id.scRightOrWrong).showResult(status)
    }

    /**
     * Types 5 and 7 get an answer button and a timer, and type 6 gets a survey button; other types
     * create no button. Every path then styles the button and leaves it disabled.
     */
    fun  configureCardView(navParams: StudyCardNavigator.NavigationParams){
        when(navParams.studyCard!!.cardType){
            5 -> {
                createAnswerButton()
                createTimer()
            }
            7 -> {
                createAnswerButton()
                createTimer()
            }
            // survey card
            6 -> {
                val layout = findViewById<SurveyBar>(R.id.scSurveyLayout)
                layout.visibility = View.VISIBLE
                val bodyView = findViewById<LinearLayout>(R.id.scCardBodyLayout)
                nextButton = app.parser.ModelParser.addAnswerButton(
                    this, bodyView
                )
                nextButton!!.setOnClickListener {clickEvent->
                    surveyHandler(clickEvent)
                }
            }
        }
        applyButtonBackground()
        disableNextButton()
    }

    abstract val surveyHandler: (View)->Unit

    override fun onDestroy() {
        // Stops a timer that is still running so it does not fire after the screen is gone.
        timer?.let{
            if (!it.isStopped)
                it.stop()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the timer on each resume unless it was already stopped, for example by an
        // answer click.
        timer?.let{
            if (!it.isStopped)
                it.start()
        }
    }

    fun showRightOrWrong(isRight: Boolean, isReview: Boolean = false, listener: View.OnClickListener? = null){
        // Only type codes 53, 54 and 55 pass the listener (the answer toggle) to the result bar.
        when(sideModule?.type){
            "53", "54", "55" ->{
                findViewById<RightOrWrong>(R.id.scRightOrWrong).show(isRight, listener)
            }
            else -> findViewById<RightOrWrong>(R.id.scRightOrWrong).show(isRight)
        }
        // The feedback sound plays only for live answers, not during review.
        if (!isReview) SoundPlayer.instance.playFeedback(isRight)
    }

}
