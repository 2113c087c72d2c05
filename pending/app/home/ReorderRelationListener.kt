package app.home

import android.widget.TextView
import app.module.lazy.ReorderQuizLayout
import obrirex.castalia.com.obrirex._029_ScReorderNeo

class ReorderRelationListener(
    private val reorderScreen: _029_ScReorderNeo
) : ReorderQuizLayout.StateChangeListener {
    override fun onStateChanged(reorderRelationalList: List<Pair<Int, Int>>) {
        val isAnythingPicked = reorderRelationalList.any { p -> p.second is Int }
        val isEnabled =
            (reorderScreen.submitAction?.isEnabled ?: false)

        // Submit toggles only when its state actually changes.
        if(isAnythingPicked && !isEnabled)
            reorderScreen.enableSubmit()

        if(!isAnythingPicked && isEnabled)
            reorderScreen.disableSubmit()
    }
}
