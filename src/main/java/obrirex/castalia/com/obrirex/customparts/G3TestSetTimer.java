/*
 * A text view that shows a test countdown as minutes and seconds, and posts SubmitEvent(true) on
 * AppBus when time runs out or finishTimer is called. Construction prepares an unstarted
 * ten-minute LimitCountDownTimer, and setTimeLimit replaces it with one for a new limit.
 * resumeTimer starts it only while timerEnabled, which setVisibility clears unless the view is
 * VISIBLE. Each tick stores the remaining milliseconds for getRemainingTime.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.event.AppBus;
import app.event.SubmitEvent;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class G3TestSetTimer extends AppCompatTextView {
    public LimitCountDownTimer countDownTimer;
    public long timeLimitMillis;
    public boolean timerEnabled;

    public G3TestSetTimer(Context context) {
        this(context, null);
    }

    /**
     * Example: 125,000 ms is 125 s, which is 2 minutes and 5 seconds.
     */
    private void setStartTime(int timeLimit) {
        int seconds = timeLimit / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        this.setTimeText(minutes, seconds);
    }

    public void setTimeText(int minute, int second) {
        String time = getResources().getString(R.string.testSetLimitTime, minute, second);
        this.setText(time);
    }

    /**
     * Zeroing remainingMillis makes getRemainingTime report 0 after a cancel instead of the value
     * from the last tick.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.remainingMillis = 0;
        }
    }

    public void initTimer() {
        timeLimitMillis = 10 * 60 * 1000;
        this.timerEnabled = true;
        this.setEnabled(true);
        countDownTimer = new LimitCountDownTimer(timeLimitMillis, 1000);
    }

    public void finishTimer() {
        if (countDownTimer != null) {
            countDownTimer.expire();
        }
    }

    /**
     * CountDownTimer.start counts from the full duration given at construction, not from
     * remainingMillis.
     */
    public void resumeTimer() {

        if (countDownTimer != null && timerEnabled) {
            countDownTimer.start();
        }
    }

    public long getRemainingTime() {
        return countDownTimer != null ? countDownTimer.remainingMillis : 0;
    }

    /**
     * Shows the new start time at once, cancels any current timer and builds a fresh unstarted
     * one. resumeTimer has to be called to begin counting.
     */
    public void setTimeLimit(long miliSecond) {
        this.timeLimitMillis = miliSecond;
        setStartTime((int) timeLimitMillis);

        cancelTimer();
        countDownTimer = new LimitCountDownTimer(timeLimitMillis, 1000);
    }

    /**
     * Example: 2 minutes becomes 120 seconds, then 120,000 ms.
     */
    public void setTimeLimitMinute(long minute) {
        setTimeLimitSeconds(minute * 60);
    }

    public void setTimeLimitSeconds(long second) {
        setTimeLimit(second * 1000);
    }

    public class LimitCountDownTimer extends CountDownTimer {
        public long remainingMillis;

        public LimitCountDownTimer(long millisLimit, long countDownInterval) {
            super(millisLimit, countDownInterval);
            this.remainingMillis = millisLimit;
        }

        /**
         * Used by both onFinish and finishTimer, so a natural end and a forced end both show zero
         * time and post the same submit event.
         */
        public void expire() {
            setTimeText(0, 0);
            remainingMillis = 0;
            AppBus.bus.post(new SubmitEvent(true));
        }

        @Override
        public void onFinish() {
            expire();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,999 ms shows 0 minutes 59 seconds.
            int seconds = (int) (millisUntilFinished / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            setTimeText(minutes, seconds);
            remainingMillis = millisUntilFinished;
        }
    }


    /**
     * This also gates resumeTimer: a hidden or gone timer is not started, but one that is already
     * running keeps ticking.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility != VISIBLE) {
            timerEnabled = false;
            this.setEnabled(false);
        } else {
            timerEnabled = true;
            this.setEnabled(true);
        }
    }

    /**
     * The other constructors chain here, so every instance starts with an unstarted ten-minute
     * timer and timerEnabled true.
     */
    public G3TestSetTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTimer();
    }

    public G3TestSetTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

}
