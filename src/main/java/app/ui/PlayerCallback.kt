/*
 * Each run refreshes the progress of the given audio player.
 */
package app.ui

import obrirex.castalia.com.obrirex.customparts.G3AudioPlayerNeo

class PlayerCallback(private val player: G3AudioPlayerNeo) : Callback {
    override fun run() {
        player.updateProgress()
    }
}
