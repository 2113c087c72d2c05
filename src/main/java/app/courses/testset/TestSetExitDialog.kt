/*
 * Builds an untitled, fullscreen, non-cancelable exit confirmation dialog whose two text views
 * forward taps to callbacks the caller sets. onCreateDialog inflates the layout and wires
 * testSetExitText to index 0 (onConfirmListener) and testSetExitCancelText to index 1
 * (onCancelListener) through the nested listener. It then colours both texts with the theme's
 * pressed-state colours. Each callback receives the fragment itself. A listener left null makes
 * its tap do nothing.
 */
package app.courses.testset

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import app.theme.ThemeColors
import mn.bagshiintuslah800.bagshiin_tuslah.R

class TestSetExitDialog : DialogFragment() {
    var onConfirmListener: ((TestSetExitDialog) -> Unit)? = null
    var onCancelListener: ((TestSetExitDialog) -> Unit)? = null

    private var dialog : Dialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.setContentView(R.layout.cp_dialog__test_set_exit_dialog)
        this.dialog = dialog

        // With this false, Back and outside touches do not close the dialog, so the user leaves
        // only through the two text views.
        this.isCancelable = false

        val exitText: TextView? = this.dialog?.findViewById(R.id.testSetExitText)
        exitText?.setOnClickListener(TestSetExitClickListener(0,this)
        )

        val exitCancelText: TextView? = this.dialog?.findViewById(R.id.testSetExitCancelText)
        exitCancelText?.setOnClickListener(TestSetExitClickListener(1, this)
        )

        // A transparent window background means only the inflated layout is drawn, with no default
        // dialog frame behind it.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val themeColors = ThemeColors(activity.applicationContext)
        val exitText1: TextView? = this.dialog?.findViewById(R.id.testSetExitText)
        exitText1?.setTextColor(themeColors.pressedColorStates())
        val exitCancelText1: TextView? = this.dialog?.findViewById(R.id.testSetExitCancelText)
        exitCancelText1?.setTextColor(themeColors.pressedColorStates())
        return dialog
    }

    class TestSetExitClickListener(private val index: Int, private val owner: TestSetExitDialog) : View.OnClickListener
    {
        override fun onClick(v: View?)
        {
            // The index chooses which callback runs: 0 calls confirm and 1 calls cancel, and
            // onCreateDialog creates only these two values.
            when (index)
            {
                0 -> {
                    owner.onConfirmListener?.invoke(owner)
                }
                1 -> {
                    owner.onCancelListener?.invoke(owner)
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    companion object {
        fun newInstance(): TestSetExitDialog
        {
            return TestSetExitDialog()
        }
    }
}
