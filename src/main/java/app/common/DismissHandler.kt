/*
 * Dismisses the given progress dialog on any message, but only while it is added and resumed.
 */
package app.common

import android.os.Handler
import android.os.Message
import app.ui.ProgressDialog

class DismissHandler(private val dialog: ProgressDialog) : Handler() {

    override fun handleMessage(msg : Message) {
        if(dialog.isAdded() &&
                dialog.isResumed) {
            dialog.dismiss();
        }
    }
}
