/*
 * Each click posts a SubmitEvent(false) onto the shared AppBus.
 */
package app.courses.testset

import android.view.View
import app.event.AppBus
import app.event.SubmitEvent

object SubmitClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppBus.bus.post(SubmitEvent(false))
    }
}
