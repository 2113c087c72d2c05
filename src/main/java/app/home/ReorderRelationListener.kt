/*
 * Keeps the reorder screen's next button in step with the quiz layout: it is enabled once any pair
 * has a second value and disabled when none does.
 */
package app.home

import android.widget.TextView
import app.module.lazy.ReorderQuizLayout
import obrirex.castalia.com.obrirex._029_ScReorderNeo

internal class ReorderRelationListener(
    private val reorderScreen: _029_ScReorderNeo
) : ReorderQuizLayout.StateChangeListener {
    override fun onStateChanged(reorderRelationalList: List<Pair<Int, Int?>>) {
        // For example, [(0,null),(1,2)] counts as picked. A null nextButton reads as disabled, so
        // the enable call can still run.
        val isAnythingPicked = reorderRelationalList.any { p -> p.second is Int }
        val isEnabled =
            (reorderScreen.nextButton?.isEnabled ?: false)

        if(isAnythingPicked && !isEnabled)
            reorderScreen.enableNextButton()

        if(!isAnythingPicked && isEnabled)
            reorderScreen.disableNextButton()
    }
}
