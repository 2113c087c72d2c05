/*
 * Plays short effect sounds through one SoundPool held by a process-wide singleton. load builds
 * the pool and maps each of five raw resource IDs to the pool's sound ID, and playFeedback and
 * playSound look up IDs in that map. The on/off switch is a static flag: loadSettings reads it
 * from Prefs, and toggleSound flips it and saves it under "sound_on", the key Prefs.isSoundOn
 * reads.
 */
package app.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * 効果音を鳴らすのに使う。
 */
public class SoundPlayer {
	public static SoundPlayer instance = new SoundPlayer();
	public static SoundPlayer getInstance() {
		return instance;
	}

    public SoundPool soundPool;
    public static boolean soundOn = true;

    public HashMap<Integer, Integer> soundIds = new HashMap<>();

    /** Loads the sound files into memory for quick playback.  */
    public void load(Context context) {
        // Releasing the old pool first lets load be called again without holding two pools. The ID
        // map is cleared afterwards because the old IDs belonged to the released pool.
        if (soundPool != null) soundPool.release();
        // API levels before 21 lack SoundPool.Builder, so the older constructor is used there;
        // both branches allow six simultaneous streams.
        if (Build.VERSION.SDK_INT < 21) {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(6)
                    .build();
        }

        soundIds.clear();
        // SoundPool.load returns an ID at once while decoding continues, so a sound played right
        // after load may not be heard yet.
        soundIds.put(R.raw.swish_08, soundPool.load
                (context, R.raw.swish_08, 0));
        soundIds.put(R.raw.bubble_pop, soundPool.load
                (context, R.raw.bubble_pop, 0));
        soundIds.put(R.raw.correct_sound, soundPool.load
                (context, R.raw.correct_sound, 0));
        soundIds.put(R.raw.wrong_sound, soundPool.load
                (context, R.raw.wrong_sound, 0));
        soundIds.put(R.raw.level_complete_sound_7, soundPool.load
                (context, R.raw.level_complete_sound_7, 0));
    }

    public void loadSettings() {
        SoundPlayer.soundOn = Prefs.isSoundOn();
    }

    public void playFeedback(boolean isCorrect) {
        if (!soundOn) return;
        if (soundPool != null) {
            soundPool.play(isCorrect ? soundIds.get(R.raw.correct_sound) : soundIds.get(R.raw.wrong_sound), 0.07f, 0.07f, 0, 0, 1);
        }
    }

    /**
     * 音を鳴らす。
     *
     * @param resId リソースID。
     */
    public void playSound(int resId) {
        if (!soundOn) return;
        // load must have run first, and resId must be one of the five IDs it registered. Playback
        // uses volume 0.07 on both channels, priority 0, no loop and normal rate.
        soundPool.play(soundIds.get(resId), 0.07f, 0.07f, 0, 0, 1);
    }

	/**
	 * サウンドのon、offを切り替える。
	 */
	public void toggleSound() {
        if (soundOn) {
            SoundPlayer.soundOn = false;
		} else {
            SoundPlayer.soundOn = true;
		}

		boolean b = SoundPlayer.soundOn;
		Prefs.editor.putBoolean("sound_on", b);
		Prefs.editor.commit();
	}
}
