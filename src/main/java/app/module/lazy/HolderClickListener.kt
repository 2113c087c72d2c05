/*
 * Handles a tap on a word option in the reorder quiz by placing that word into whichever holder
 * has focus. It hides the tapped option and restyles the holder as filled. It records the option
 * id and word in the owner's reorderHolderList and playerAnswers at the holder's index. It then
 * arms the holder for emptying, moves focus to the next empty holder and reports the new state, so
 * a holder must already have focus before any option is tapped.
 */
package app.module.lazy

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.studycard.ReorderLayout
import mn.bagshiintuslah800.bagshiin_tuslah.R

class HolderClickListener(
    private val owner: ReorderQuizLayout,
    private val activity: Activity,
    private val font: Typeface
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val itemText = v as TextView

        itemText.visibility = View.INVISIBLE

        // The target holder is taken from window focus; if the focused view is not a TextView
        // inside a RelativeLayout, these casts throw.
        val reorderHolderText = activity.currentFocus as TextView
        val reorderHolderLayout = reorderHolderText.parent as RelativeLayout

        val reorderCloseText = reorderHolderLayout
                .findViewById<TextView>(ResourceIds.reorderCloseText)

        reorderHolderText.text = itemText.text
        reorderHolderText.setBackgroundResource(0)
        reorderHolderText.setTextColor(
            ContextCompat.getColor(
                owner.appCon,
                R.color.black
            )
        )
        reorderHolderText.isClickable = false

        reorderCloseText.typeface = font
        reorderCloseText.text = ReorderQuizLayout.glyph
        reorderHolderLayout.setBackgroundResource(R.drawable.reorder_item_background)

        owner.reorderHolderList.forEachIndexed { index, pair ->
            if (pair.first == reorderHolderLayout.id) {
                // If this holder already held a different option, that option is made visible
                // again so it can be picked anew.
                if (pair.second != null && pair.second != itemText.id) {
                    owner.findViewById<ReorderLayout>(ResourceIds.quizReorderItemLayout)
                            .findViewById<View>(pair.second!!).visibility = View.VISIBLE
                }
                // Holder positions and list indexes match, since holder ids are position plus one,
                // so the same index updates both the holder list and the answer array.
                owner.reorderHolderList[index] = Pair(pair.first, itemText.id)
                owner.playerAnswers[index] = itemText.text.toString()
            }
        }
        // Arms the now filled holder so a later tap empties it again.
        owner.setHolderClickListener (reorderHolderText, reorderHolderLayout, reorderCloseText, itemText)

        owner.focusFirstEmptyHolder()

        owner.onChangeStateListener?.onStateChanged(owner.reorderHolderList)
    }
}
