/*
 * Listens for its popup menu closing. Unless the AnchoredPopupMenu state has a pending dismissal,
 * it makes the anchor view clickable again, and on StudyCardActivityNeo it also posts a back
 * navigation event.
 */
package app.common

import android.app.Activity
import android.view.View
import android.widget.PopupMenu
import app.event.AppBus
import app.event.NavigationTarget
import obrirex.castalia.com.obrirex.StudyCardActivityNeo

class CardMenuDismissListener(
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
