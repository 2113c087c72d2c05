/*
 * Checks each global layout pass for the soft keyboard opening or closing, and rebinds the
 * activity's header and footer only when that state changes.
 */
package app.home

import android.graphics.Rect
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import obrirex.castalia.com.obrirex.StudyCardActivityNeo

class KeyboardVisibilityListener(private val activity: StudyCardActivityNeo) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Last known state, initially closed, so a first pass with the keyboard hidden changes
     * nothing.
     */
    private var isKeyboardOpen: Boolean = false
    private val visibleFrame: Rect = Rect()

    override fun onGlobalLayout() {
        activity.findViewById<RelativeLayout>(ResourceIds.scRootLayout).getWindowVisibleDisplayFrame(visibleFrame)
        // Example: a root height of 1920 minus a visible frame of 1100 gives 820, which is above
        // 250, so the keyboard counts as open.
        val heightDiff = activity.findViewById<RelativeLayout>(ResourceIds.scRootLayout).rootView.height - visibleFrame.height()
        // A large gap between the root view and the visible frame means the soft keyboard is shown
        val isOpen = heightDiff > 250
        if (isOpen == isKeyboardOpen) {
            return
        }

        isKeyboardOpen = isOpen
        val params = activity.parameters!!
        activity.bindHeaderAndFooter(params, false)
    }
}
