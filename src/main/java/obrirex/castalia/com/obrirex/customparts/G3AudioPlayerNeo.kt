/*
 * Shows an audio player bar whose back, play and forward images and seek bar drive one MediaPlayer
 * held in mediaPlayer. playUrl resets that player, sets the data source and starts asynchronous
 * preparation with the controls disabled. onPrepared then fills in the total time and re-enables
 * the controls. A successful playUrl also hands progressHandler a callback that runs
 * updateProgress, which copies position and duration into the seek bar and time labels. Completion
 * stops that polling and zeroes the display, and releasePlayer or stopPlayback free the player so
 * that the next playUrl builds a fresh one through initMediaPlayer.
 */
package obrirex.castalia.com.obrirex.customparts

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import app.home.ResourceIds
import app.ui.Callback
import app.ui.ProgressHandler
import app.ui.SeekBarListener
import androidx.core.content.ContextCompat
import mn.bagshiintuslah800.bagshiin_tuslah.R
import unnamed.AudioPlayerClickListener

class G3AudioPlayerNeo @JvmOverloads constructor(
    con: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) : RelativeLayout(con, attrs, defStyle) {

    /**
     * Set by playUrl and cleared in onPrepared or when playUrl resets the player.
     */
    var prepareing = false

    /**
     * Null after releasePlayer or stopPlayback; playUrl checks for that and builds a new player
     * with its listeners before loading.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Started by each successful playUrl and stopped by stopPlayback and by the completion
     * listener; releasePlayer does not touch it.
     */
    val progressHandler : ProgressHandler = ProgressHandler()

    /**
     * Views are inflated first so that every findViewById in this class, including those inside
     * the player listeners, finds the merged layout.
     */
    init {
        initViews()
        initMediaPlayer()
    }

    /**
     * Toggles the three images and the seek bar together and swaps each image to its disabled or
     * normal drawable; enabling always shows the play icon, whatever icon was shown before.
     */
    private fun setAudioControllerEnabled(enabled: Boolean) {
        findViewById<ImageView>(ResourceIds.audioPlayImage).isEnabled = enabled
        findViewById<ImageView>(ResourceIds.audioForwardImage).isEnabled = enabled
        findViewById<ImageView>(ResourceIds.audioBackImage).isEnabled = enabled
        findViewById<SeekBar>(ResourceIds.audioSeekBar).isEnabled = enabled
        if(!enabled) {
            findViewById<ImageView>(ResourceIds.audioPlayImage).setImageResource(R.drawable.ic_audio_play_disabled)
            findViewById<ImageView>(ResourceIds.audioBackImage).setImageResource(R.drawable.ic_audio_back_disabled)
            findViewById<ImageView>(ResourceIds.audioForwardImage).setImageResource(R.drawable.ic_audio_forward_disabled)
        }
        else{
            findViewById<ImageView>(ResourceIds.audioPlayImage).setImageResource(R.drawable.ic_audio_play)
            findViewById<ImageView>(ResourceIds.audioBackImage).setImageResource(R.drawable.ic_audio_back)
            findViewById<ImageView>(ResourceIds.audioForwardImage).setImageResource(R.drawable.ic_audio_forward)
        }

    }

    fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying ?: false
    }

    /**
     * Calls stop only while playing, then releases; the field is nulled so that isPlaying returns
     * false and playUrl creates a new player.
     */
    fun releasePlayer() {
        mediaPlayer?.let {
            if(it.isPlaying)
                it.stop()
            it.release()
            mediaPlayer = null
        }
    }

    /**
     * Unlike releasePlayer, this also stops the progress polling.
     */
    fun stopPlayback() {
        progressHandler.stop()
        mediaPlayer?.let{
            it.stop()
            it.release()
            mediaPlayer = null
        }
    }

    /**
     * While playing, the seek bar's max is the duration and its progress the current position,
     * both in milliseconds. When not playing, the bar and the current-time label are zeroed, but
     * the total-time label keeps the value set in onPrepared.
     */
    fun updateProgress() {
        if(isPlaying()) {
            mediaPlayer?.let {
                val totalTime = it.duration
                findViewById<SeekBar>(ResourceIds.audioSeekBar).max = totalTime
                val currentTime = it.currentPosition
                findViewById<SeekBar>(ResourceIds.audioSeekBar).progress = currentTime
                findViewById<TextView>(ResourceIds.audioCurrentTime).text = formatTime(currentTime.toInt())
                findViewById<TextView>(ResourceIds.audioTotalTime).text = formatTime(totalTime.toInt())
            }
        }
        else{
            findViewById<SeekBar>(ResourceIds.audioSeekBar).max = 0
            findViewById<SeekBar>(ResourceIds.audioSeekBar).progress = 0
            findViewById<TextView>(ResourceIds.audioCurrentTime).text = formatTime(0)
        }
    }

    /**
     * Each of the three images gets the same listener class with its own index (0 back, 1 play, 2
     * forward) and this view, and the seek bar's listener also receives this view.
     */
    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.cp_sc__g3_audio_player_merge, this, true)
        findViewById<ImageView>(ResourceIds.audioBackImage).setOnClickListener(AudioPlayerClickListener(0,this))
        findViewById<ImageView>(ResourceIds.audioPlayImage).setOnClickListener(AudioPlayerClickListener(1,this))
        findViewById<ImageView>(ResourceIds.audioForwardImage).setOnClickListener(AudioPlayerClickListener(2,this))
        findViewById<SeekBar>(ResourceIds.audioSeekBar).setOnSeekBarChangeListener(SeekBarListener(this))
        setBackgroundColor(ContextCompat.getColor(getContext(),
            R.color.gray2
        ))
    }

    /**
     * playUrl depends on the prepared listener registered here to re-enable the controls after
     * asynchronous preparation.
     */
    private fun initMediaPlayer() {
        mediaPlayer = null
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(mp: MediaPlayer) {
                // Returns the UI to a stopped state: play icon, no polling, and the current time
                // and seek bar at zero.
                findViewById<ImageView>(ResourceIds.audioPlayImage).setImageResource(R.drawable.ic_audio_play)
                progressHandler.stop()
                findViewById<TextView>(ResourceIds.audioCurrentTime).setText(formatTime(0))
                findViewById<SeekBar>(ResourceIds.audioSeekBar).max = 0
                findViewById<SeekBar>(ResourceIds.audioSeekBar).progress = 0
                return
            }
        })
        mediaPlayer!!.setOnErrorListener(object : MediaPlayer.OnErrorListener{
            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                // Unrecognised what codes fall back to error_unknown and unrecognised extra codes
                // are shown as their number, so MEDIA_ERROR_SERVER_DIED with extra 42 toasts
                // error_server(42).
                val whatStr: String = when {
                    what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> "error_not_valid_for_progressive_playback"
                    what == MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "error_server"
                    what == MediaPlayer.MEDIA_ERROR_UNKNOWN -> "error_unknown"
                    else -> "error_unknown"
                }
                val extraStr: String = when {
                    extra == MediaPlayer.MEDIA_ERROR_IO -> "error_io"
                    extra == MediaPlayer.MEDIA_ERROR_MALFORMED -> "error_malformed"
                    extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "error_unsupported"
                    extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "error_time_out"
                    else -> extra.toString()
                }

                Toast.makeText(context, "$whatStr($extraStr)", Toast.LENGTH_LONG).show()

                // Returning false marks the error as unhandled, so MediaPlayer then calls the
                // completion listener, which resets the UI after the toast.
                return false;
            }
        })
        mediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
            override fun onPrepared(mp: MediaPlayer) {
                findViewById<TextView>(ResourceIds.audioTotalTime).setText(formatTime(mp.duration))
                prepareing = false
                setAudioControllerEnabled(true)
                return
            }
        })
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds for the format string, e.g.
     * 125500 gives outSec 125, outMin 2 and 5 seconds; zero or negative input passes 0 and 0.
     */
    private fun formatTime(time: Int): String {
        if(time <= 0){
            return resources.getString(R.string.settingsNotifyTimeFormat, 0, 0)
        }
        val outSec = time / 1000
        val outMin = outSec / 60
        return resources.getString(R.string.settingsNotifyTimeFormat, outMin, outSec - (outMin * 60))
    }

    /**
     * Returns false after a toast for a null url, or when reset, setDataSource or prepareAsync
     * throws. On success the track is only being prepared, since nothing here calls start. With no
     * player it builds one and calls itself once, and that call takes the first branch because
     * initMediaPlayer always assigns a player.
     */
    fun playUrl(url: String?): Boolean {
        var result: Boolean = true

        if(url == null){
            Toast.makeText(context, resources.getString(R.string.err_errorHasOccurred), Toast.LENGTH_LONG).show()
            return false
        }

        if(mediaPlayer is MediaPlayer){
            setAudioControllerEnabled(false)
            mediaPlayer!!.let {
                try{
                    // reset returns the player to the idle state, which setDataSource needs
                    // whatever state the previous track left it in.
                    it.reset()
                    prepareing = false
                    it.setDataSource(context, Uri.parse(url))
                    // Only start preparing when no preparation is pending
                    if(!prepareing){
                        setAudioControllerEnabled(false)
                        it.prepareAsync()
                    }else{
                        setAudioControllerEnabled(true)
                    }

                    prepareing = true;
                }
                catch (e: Exception){
                    result = false
                    e.printStackTrace()
                }

                // Polling starts only after a successful setup; a failed call leaves the controls
                // disabled.
                if(result) {
                    progressHandler.start(object : Callback {
                        override fun run() {
                            updateProgress()
                        }
                    })
                }
            }
        }else{
            initMediaPlayer()
            result = playUrl(url)
        }

        return result
    }

}
