/*
 * Pauses the player's periodic progress updates while the user drags the seek bar and remembers
 * the last position the user chose. On release it restarts the updates and seeks to that position
 * if the player is playing.
 */
package app.ui

import android.widget.SeekBar
import obrirex.castalia.com.obrirex.customparts.G3AudioPlayerNeo

class SeekBarListener(private val player: G3AudioPlayerNeo) : SeekBar.OnSeekBarChangeListener {
    private var pendingSeekPosition: Int = -1

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress changes made by code reset the pending value to -1, so only a real user drag
        // can lead to a seek.
        pendingSeekPosition = if (fromUser) progress else -1
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        player.progressHandler.stop()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        player.progressHandler.start(object : Callback {
            override fun run() {
                player.updateProgress()
            }
        })

        // A pending position is applied only while the player is playing, otherwise it is dropped.
        // In both cases it is then cleared.
        if (pendingSeekPosition >= 0) {
            if (player.isPlaying()) {
                player.mediaPlayer!!.seekTo(pendingSeekPosition)
            }
            pendingSeekPosition = -1
        }
    }
}
