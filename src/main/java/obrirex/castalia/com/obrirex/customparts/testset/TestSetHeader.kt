/*
 * Inflates the test header into itself and drives three parts of it: a countdown timer, a "current
 * of total" text and a strip of per-question indicators. A caller first uses one of the two init
 * methods, which wire the leave button, set the question count and set up the timer. After that,
 * the caller updates the indicator position and the answered marks as the user moves through the
 * questions. Leaving the test only posts SpareEventThree on AppBus.
 */
package obrirex.castalia.com.obrirex.customparts.testset

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.G3TestSetTimer
import app.event.AppBus
import app.event.SpareEventThree
import mn.bagshiintuslah800.bagshiin_tuslah.R

class TestSetHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * A stateless singleton. The millisecond init uses it, and the minute init uses
     * LeaveTestButtonListener, which posts the same event.
     */
    object LeaveTestClickListener : OnClickListener {
        override fun onClick(v: View) {
            AppBus.bus.post(SpareEventThree())
        }
    }

    init {
        // Attaches the inflated views to this layout, which every findViewById call here depends
        // on.
        LayoutInflater.from(context).inflate(R.layout.cp_ts__test_set_header, this, true)
    }

    private fun setTimerMilliSec(limitMilliSecond: Long) {
        // A limit of zero or below hides both the timer and its title instead of starting a timer.
        if (limitMilliSecond > 0) {
            findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer)
                    .setTimeLimit(limitMilliSecond)
        } else {
            findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer).visibility = View.GONE
            findViewById<TextView>(ResourceIds.testSetLimitTimeTitle).visibility = View.GONE
        }
    }

    private fun setTimerMinute(limitMinute: Long) {
        if (limitMinute > 0) {
            findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer)
                    .setTimeLimitMinute(limitMinute)
        } else {
            findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer).visibility = View.GONE
            findViewById<TextView>(ResourceIds.testSetLimitTimeTitle).visibility = View.GONE
        }
    }

    internal fun initWithMinuteTimer(questionCount: Int, limitMinute: Long) {
        findViewById<LinearLayout>(ResourceIds.testSetLeaveTestLayout)
                .setOnClickListener(LeaveTestButtonListener)
        // Must come before setIndicatorText, which reads cardCount. Otherwise the text would show
        // the initial -1.
        cardCount = questionCount
        setIndicatorText(0)
        setTimerMinute(limitMinute)
    }

    /** 問題の個数。初期化時に設定する */
    var cardCount: Int = -1
        /**
         * The safe call means that if the indicator is absent, only the field changes. Otherwise
         * the indicator rebuilds one point per question.
         */
        private set(value) {
            findViewById<TestSetQuestionIndicatorNeo>(ResourceIds.testSetQuestionIndicator)
                    ?.count = value
            field = value
        }

    /** 現在の問題番号と問題の個数を表示する。 */
    fun setIndicatorText(position: Int) {
        // Position is zero-based. For position 4 of 10 cards, the string gets 5 and 10.
        findViewById<TextView>(ResourceIds.testSetNowQuestionIndicatorText).text = resources.getString(R.string.scFractionProgress, position + 1, cardCount)
    }

    /** タイマーが有効ならば true 。 */
    fun getTimerEnabled(): Boolean {
        return findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer).isEnabled
    }

    /**
     * タイマーのテスト終了までの残り時間を返す
     * @return 残り時間
     */
    internal val remainingTime: Long
        get() = findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer).remainingTime



    fun initWithMilliTimer(questionCount: Int, position: Int, limitMilliSecond: Long) {
        findViewById<LinearLayout>(ResourceIds.testSetLeaveTestLayout)
                .setOnClickListener(LeaveTestClickListener)
        cardCount = questionCount
        setIndicatorText(position)
        // With a non-positive limit, the timer is finished rather than hidden, because
        // setTimerMilliSec is only reached with a positive limit here.
        if (limitMilliSecond > 0) {
            setTimerMilliSec(limitMilliSecond)
        } else {
            findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer).finishTimer()
        }
    }

    /**
     * With a non-positive limit, the timer is hidden but resumeTimer is still called.
     */
    fun startTimerWithLimit(limitMilliSecond: Long) {
        setTimerMilliSec(limitMilliSecond)
        startTimer()
    }

    object LeaveTestButtonListener : OnClickListener {
        override fun onClick(v: View?) {
            AppBus.bus.post(SpareEventThree())

        }

    }

    /**
     * Paired with startTimer, which resumes the timer through resumeTimer.
     */
    fun pauseTimer() {
        findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer).cancelTimer()
    }

    fun startTimer() {
        findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer).resumeTimer()
    }

    fun setIndicatorPosition(position: Int) {
        // Scrolls the indicator strip so the point for this position is at its left edge.
        findViewById<TestSetQuestionIndicatorNeo>(ResourceIds.testSetQuestionIndicator).position = position
    }

    fun markAnswered(position: Int) =
        findViewById<TestSetQuestionIndicatorNeo>(ResourceIds.testSetQuestionIndicator).markAnswered(position)

    fun resetIndicator(position: Int) =
        findViewById<TestSetQuestionIndicatorNeo>(ResourceIds.testSetQuestionIndicator).resetPoint(position)

    internal fun resetTimer() {
        // Passes zero for both arguments of setTimeText.
        findViewById<G3TestSetTimer>(ResourceIds.testSetLimitTimer).setTimeText(0, 0)
    }
}
