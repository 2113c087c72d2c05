/*
 * Counts down a time limit in its inflated layout through a TimerCountdown, which updates
 * elapsedMillis and calls onTimerOver once two seconds remain. start replaces the countdown with
 * one covering endMillis minus elapsedMillis, so a later start resumes from the time already used.
 * stop cancels the countdown and sets the flag that makes onTick do nothing.
 */
package app.module.lazy

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import mn.bagshiintuslah800.bagshiin_tuslah.R

/*
   A TimerView with two seconds added to the time. The time to the user is only as the limit_time.
*/
internal class TimerView : LinearLayout {

    /**
     * The two shorter constructors pass null attributes and style 0 down to the full one.
     */
    constructor(context: Context, limit_time: Int = 10): this(context, limit_time, null)

    constructor(context: Context, limit_time: Int = 10, attrs: AttributeSet?): this(context, limit_time, attrs, 0)

    constructor(context: Context, limit_time: Int = 10, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {

        this.limitTime = limit_time
        this.limitTimeMillis = limit_time.toLong() * 1000L
        // Example: a limit of 10 gives 10000 ms shown to the user and 12000 ms counted.
        this.endMillis = this.limitTimeMillis + 2000L
        // Ensure there are two seconds to be added to the time.

        LayoutInflater.from(context).inflate(R.layout.cp_sc__g3_timer, this, true)
        // The countdown built here is not started; start cancels and replaces it.
        timer = TimerCountdown(this, endMillis, 1000L)
    }

    val limitTime: Int
    val limitTimeMillis: Long
    val endMillis: Long
    var elapsedMillis: Long = 0L
    var startMilliTimeStamp = 0L
        private set
    var stopMilliTimeStamp = 0L
        private set
    var onTimerOver: ((View?) -> Unit)? = null
    var timer: CountDownTimer
        private set

    private var viewCache: HashMap<Int, View>? = null

    private var running: Boolean = true
    fun isRunning(): Boolean{

        return running
    }
    private var stopped: Boolean = false
    val isStopped: Boolean get() = stopped
    fun start() {
        if(timer is CountDownTimer && running) {
            // Started again on every resume: the countdown goes on from the time already used.
            (timer as CountDownTimer).cancel()
            timer = TimerCountdown(this, endMillis - elapsedMillis, 1000L)
            (timer as CountDownTimer).start()
            startMilliTimeStamp = System.currentTimeMillis()
        }
    }

    fun stop(){
        if(timer is CountDownTimer){
            (timer as CountDownTimer).cancel()
        }
        stopped = true
    }

    /**
     * Whole seconds, truncated, so 9500 ms elapsed gives 9.
     */
    val elapsedTime get() = (elapsedMillis/1000L).toInt()

    internal fun findViewCached(id: Int): View =
            (viewCache ?: HashMap<Int, View>().also { viewCache = it } )[id] ?:
            findViewById<View>(id).also { viewCache!![id] = it }

}
