/*
 * Extends PopupMenu with a mutable pendingDismiss flag that callers set and read.
 */
package app.common

import android.content.Context
import android.view.View
import android.widget.PopupMenu

class AnchoredPopupMenu (context: Context, anchor: View): PopupMenu(context, anchor) {
    var pendingDismiss : Boolean = false
}
