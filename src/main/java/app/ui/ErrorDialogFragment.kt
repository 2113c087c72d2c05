/*
 * Shows an untitled, fullscreen, non-cancelable error dialog with one button and an optional
 * message. newInstance stores a non-empty message under "err_msg" in the arguments. onCreateDialog
 * reads that message back into the message text view, and otherwise the layout's own text stays.
 * Tapping the button cancels the dialog and then passes it to onDismissListener.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import mn.bagshiintuslah800.bagshiin_tuslah.R

class ErrorDialogFragment : DialogFragment() {
    
    // Called with the dialog after the button has cancelled it.
    var onDismissListener: ((Dialog) -> Unit)? = null

    override fun onAttach(con: Context) {
        super.onAttach(con)
    }

    override fun onAttach(con: Activity) {
        super.onAttach(con)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dialog.setContentView(R.layout.cp_dialog__error_dialog)
        // Back and outside taps do not close the dialog, so the button is the only way out and
        // onDismissListener always follows a close made through it.
        setCancelable(false)
        // ColorDrawable(0) is fully transparent, because alpha is zero in the ARGB value, so only
        // the layout is drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        val dialogButton = dialog.findViewById(R.id.g3ErrorDialogButton) as TextView
        dialogButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.cancel()
                onDismissListener?.invoke(dialog)
            }
        })

        val msg: String? = arguments?.getString("err_msg")
        // A missing or empty message leaves the layout's default text in place.
        if (msg != null && msg.isNotEmpty())
        {
            val t = dialog.findViewById(R.id.g3ErrorDialogMessageText) as TextView
            t.text = msg
        }
        return dialog
    }

    companion object {
        fun newInstance(msg: String?): ErrorDialogFragment {
            val dialog = ErrorDialogFragment()
            // For a null or empty message no arguments bundle is set, so the arguments?. lookup in
            // onCreateDialog yields null.
            if (msg != null && msg.isNotEmpty())
            {
                val args = Bundle()
                args.putString("err_msg", msg)
                dialog.arguments = args
            }
            return dialog
        }
    }
}
