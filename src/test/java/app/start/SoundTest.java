/*
 * Checks the sound switch on the settings' sound screen, reached from home through the overflow
 * menu and the settings screen. cardSoundPlays clears the SoundPlayer singleton pool's record of
 * played sounds, plays one sound and asks the Robolectric shadow whether it was played, so each
 * call reports only its own attempt. The test flips the switch twice, first with the button and
 * then with its surrounding row, and each time checks the icon, the saved sound_on flag and
 * playback.
 */
package app.start;

import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageButton;

import app.common.SoundPlayer;
import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex._011_SettingsSound;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** Sound effects off and on again, from the settings' sound screen. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final AppTestSupport support = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        support.startServer();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    /** Plays the sound a card makes, and says whether it was heard. */
    private static boolean cardSoundPlays() {
        // SoundPlayer is a shared singleton, so this is the same pool the app plays through.
        ShadowSoundPool pool = shadowOf(SoundPlayer.getInstance().soundPool);
        // Clearing first keeps an earlier play from making this call report true.
        pool.clearPlayed();
        SoundPlayer.getInstance().playSound(R.raw.bubble_pop);
        return pool.wasResourcePlayed(R.raw.bubble_pop);
    }

    @Test
    public void soundGoesOffAndOnAgain() throws Exception {
        support.saveLogin("saraa", "saraa-pass1");
        StartSupport.launch();
        Activity home = nextActivity();
        StartSupport.pick(home, ResourceIds.menu_settings);
        Activity settings = nextActivity();
        StartSupport.tap(settings, ResourceIds.relativeLayoutSoundSettings);
        Activity sound = nextActivity();
        assertEquals(_011_SettingsSound.class, sound.getClass());
        ImageButton button = sound.findViewById(ResourceIds.soundOnoffImageButton);
        // The icon is identified by the resource it was created from, because drawable objects
        // cannot be compared directly.
        assertEquals(R.drawable.ic_push_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(cardSoundPlays());

        button.performClick();
        assertEquals(R.drawable.ic_push_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The default is true, so this passes only if false was stored.
        assertFalse(prefs().getBoolean("sound_on", true));
        assertFalse(cardSoundPlays());

        // Tapping the row also toggles the sound, not only the button.
        StartSupport.tap(sound, ResourceIds.linearLayoutSoundOnoff);
        assertEquals(R.drawable.ic_push_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The default is false here, so this passes only if true was stored.
        assertTrue(prefs().getBoolean("sound_on", false));
        assertTrue(cardSoundPlays());
    }
}
