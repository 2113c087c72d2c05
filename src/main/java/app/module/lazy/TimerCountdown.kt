/*
 * Drives a TimerView's countdown, showing the whole seconds left of the user's limit while hiding
 * the two extra seconds the view adds, and recording elapsed time on that view.
 */
package app.module.lazy

import android.os.CountDownTimer
import android.widget.TextView
import app.home.ResourceIds

internal class TimerCountdown(val timerView: TimerView, millisInFuture: Long, countDownInterval: Long):
    CountDownTimer(millisInFuture, countDownInterval)
{

    override fun onFinish() {


    }
    override fun onTick(millisUntilFinished: Long) {

        if(timerView.isRunning() && !timerView.isStopped){

            // Example for a 10-second limit, where the end is 12000: 11500 ms left shows
            // (9500+1000)/1000 = 10, and 2500 ms left shows 1.
            if (millisUntilFinished > 2000L) {
                // This is when the time used  can still be displayed. Limit Time + 2 seconds

                var secondsRemain = ((millisUntilFinished-2000L) + 1000) / 1000

                (timerView.findViewCached(ResourceIds.timerCount) as TextView).text = secondsRemain.toString()
                timerView.elapsedMillis = timerView.endMillis - millisUntilFinished
            }
            // The time is over
            else{

                (timerView.findViewCached(ResourceIds.timerCount) as TextView).text = "0"
                timerView.elapsedMillis = (timerView.endMillis - 2000L)
                // elapsedMillis is capped at the limit, which is 10000 ms in that example.
                timerView.onTimerOver?.invoke(null)

            }
        }

    }
}
