/*
 * When its popup menu closes and the state shows no pending dismissal, it re-enables clicks on the
 * view. If the activity is StudyCardActivityNeo, it also asks for back navigation through AppBus.
 */
package app.common

import android.app.Activity
import android.view.View
import android.widget.PopupMenu
import app.event.AppBus
import app.event.NavigationTarget
import obrirex.castalia.com.obrirex.StudyCardActivityNeo

class CardMenuDismissListenerAlt(
    private val state: AnchoredPopupMenu,
    private val activity: Activity,
    private val view: View) : PopupMenu.OnDismissListener {

    override fun onDismiss(menu: PopupMenu) {
        if (!this.state.pendingDismiss) {
            if (activity is StudyCardActivityNeo) {
                AppBus.bus.post(NavigationTarget.BACK)
            }
            this.view.isClickable = true
        }
    }
}
