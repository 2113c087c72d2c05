package app.home

import obrirex.castalia.com.obrirex.TestSetIntroActivity
import obrirex.castalia.com.obrirex.customparts.ScHeader

/** The intro header's cross: closes the intro. */
class TestSetIntroHeaderListener(private val activity: TestSetIntroActivity) : ScHeader.HeaderItemListener {
    override fun onItemClick() {
        activity.finish()
    }
}
