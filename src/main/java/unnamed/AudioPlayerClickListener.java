/*
 * Handles clicks on an audio player's controls, choosing by the action code given at construction:
 * 0 seeks back, 1 toggles play and pause, 2 seeks forward. The player arrives as Object and is
 * cast to G3AudioPlayerNeo on each click, and every branch does nothing when that player's
 * MediaPlayer is null. Starting or pausing also starts or stops the player's progress handler and
 * swaps the play image between the play and stop icons, keeping the two in step.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import app.home.ResourceIds;

import app.ui.PlayerCallback;

import obrirex.castalia.com.obrirex.customparts.G3AudioPlayerNeo;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public final class AudioPlayerClickListener implements View.OnClickListener {

    public final Object player;

    public final int action;

    public AudioPlayerClickListener(int action, Object player) {
        super();
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {

        switch (action) {
            case 2: {
                // skip forward 5 seconds; past the end, stop and go back to the start
                G3AudioPlayerNeo audioPlayer = (G3AudioPlayerNeo) player;
                MediaPlayer mediaPlayer = audioPlayer.getMediaPlayer();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    // Positions are in milliseconds: at 58000 of 60000 the target is 63000, past
                    // the end, so playback rewinds; a target exactly equal to the duration is not
                    // greater, so it still seeks.
                    int seekTo = currentPosition + 5000;
                    if (seekTo > duration) {
                        mediaPlayer.pause();
                        audioPlayer.getProgressHandler().stop();
                        mediaPlayer.seekTo(0);
                        // The rewind to 0 happens before updateProgress, so the refresh runs with
                        // the reset position.
                        audioPlayer.updateProgress();
                        ImageView playImage = (ImageView) audioPlayer.findViewById(ResourceIds.audioPlayImage);
                        playImage.setImageResource(R.drawable.ic_audio_play);
                    } else {
                        mediaPlayer.seekTo(seekTo);
                    }
                }
                return;
            }
            case 1: {
                G3AudioPlayerNeo audioPlayer = (G3AudioPlayerNeo) player;
                MediaPlayer mediaPlayer = audioPlayer.getMediaPlayer();

                if (mediaPlayer != null) {
                    ImageView playImage;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        audioPlayer.getProgressHandler().stop();
                        playImage = (ImageView) audioPlayer.findViewById(ResourceIds.audioPlayImage);

                        playImage.setImageResource(R.drawable.ic_audio_play);
                    } else {
                        mediaPlayer.start();
                        // Each start hands the progress handler a new PlayerCallback wrapping this
                        // player.
                        audioPlayer.getProgressHandler().start(new PlayerCallback(audioPlayer));
                        playImage = (ImageView) audioPlayer.findViewById(ResourceIds.audioPlayImage);
                        playImage.setImageResource(R.drawable.ic_audio_stop);
                    }
                }
                return;
            }
            case 0: {
                // skip back 5 seconds, not before the start
                G3AudioPlayerNeo audioPlayer = (G3AudioPlayerNeo) player;
                MediaPlayer mediaPlayer = audioPlayer.getMediaPlayer();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    int seekTo = currentPosition - 5000;
                    // At 3000 ms the target would be -2000, so the else branch seeks to 0 instead.
                    if (currentPosition > 5000) {
                        mediaPlayer.seekTo(seekTo);
                    } else {
                        mediaPlayer.seekTo(0);
                    }
                }
                return;
            }
        }
        // Any action other than 0, 1 or 2 throws NullPointerException.
        throw null;
    }
}
