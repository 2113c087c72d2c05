/*
 * Covers the tutorial dialog that home shows after a login through the login screen, its absence
 * when home is reached from a saved login, and the badge showcase screen. tutorial finds the
 * dialog fragment by its tag. page looks for a pager page by its title text among the views the
 * pager has built, and next checks that page's button text, clicks it and waits for the pager.
 * badgePage makes the same search by the resource behind each page's image.
 */
package app.start;

import static app.testing.AppTestSupport.nextActivity;
import static app.testing.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._000_Tutorial;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-login tutorial on home, and the badge showcase tutorial. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final AppTestSupport support = new AppTestSupport();

    @Before
    public void setUp() throws Exception {
        support.startServer();
    }

    @After
    public void tearDown() {
        support.stopServer();
    }

    private static DialogFragment tutorial(Activity home) {
        // Gives null when no tutorial fragment was added, which homeFromTheStartShowsNoTutorial
        // relies on.
        return (DialogFragment) home.getFragmentManager().findFragmentByTag("g3_tutorial_dialog");
    }

    /** The tutorial page whose title is this, among the pages the pager holds. */
    private static View page(ViewGroup pager, String title) {
        // Only pages the ViewPager has built are its children, and their order need not match
        // their positions, so the search goes by title and not by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(ResourceIds.titleText);
            if (title.equals(t.getText().toString())) return pager.getChildAt(i);
        }
        // Null when no built page has this title; next then fails on the null page.
        return null;
    }

    private static void next(ViewGroup pager, String title, String button) {
        TextView next = page(pager, title).findViewById(ResourceIds.g3tutorial_next_button);
        assertEquals(button, next.getText().toString());
        next.performClick();
        // Gives the page change 300 ms before the current item is read.
        AppTestSupport.settle(300);
    }

    @Test
    public void firstLoginShowsTheTutorialThenTheStudyMenu() {
        StartSupport.launch();
        Activity login = nextActivity();
        StartSupport.type(login, ResourceIds.goocusIdEditText, "saraa");
        StartSupport.type(login, ResourceIds.passwordEditText, "saraa-pass1");
        StartSupport.tap(login, ResourceIds.loginText);
        G3HomeActivity home = (G3HomeActivity) nextActivity();
        // Gives home 500 ms to show the tutorial dialog after the login.
        AppTestSupport.settle(500);

        Dialog dialog = tutorial(home).getDialog();
        assertTrue(dialog.isShowing());
        ViewPager pager = dialog.findViewById(ResourceIds.tutorialViewPager);
        assertEquals(0, pager.getCurrentItem());
        next(pager, "Welcome", "Next");
        assertEquals(1, pager.getCurrentItem());
        next(pager, "Start studying", "Next");
        assertEquals(2, pager.getCurrentItem());
        // The last page's button reads "Finish" and closes the dialog.
        next(pager, "Earn badges", "Finish");

        assertFalse(dialog.isShowing());
        // The default is false, so this passes only if the finished flag was stored.
        assertTrue(prefs().getBoolean("isFinishTutorial", false));
        // After the tutorial, the start-study button's child buttons are visible.
        assertTrue(home.homeFragment.startStudyFab.isChildFabVisible());
    }

    @Test
    public void homeFromTheStartShowsNoTutorial() throws Exception {
        // With a login saved before launch, the launcher goes straight to home, and no tutorial is
        // shown.
        support.saveLogin("saraa", "saraa-pass1");
        StartSupport.launch();
        Activity home = nextActivity();
        AppTestSupport.settle(500);

        assertEquals(G3HomeActivity.class, home.getClass());
        assertNull(tutorial(home));
    }

    /** Nothing in the app opens this screen; it is started here as Android starts any screen. */
    @Test
    public void badgeShowcaseShowsTheFourBadges() {
        // Started with an explicit intent to the showcase class.
        Activity showcase = AppTestSupport.start(new Intent(AppTestSupport.app(), _000_Tutorial.class));
        ViewPager pager = showcase.findViewById(ResourceIds.pager);
        TextView dismiss = showcase.findViewById(ResourceIds.dismissText);
        // The badge each page 0 to 3 is expected to show, in order.
        int[] badges = {R.drawable.badge_gamer, R.drawable.badge_oni, R.drawable.badge_star, R.drawable.badge_newbie};

        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < badges.length; i++) {
            // Jumps without smooth scrolling, then waits so that the page at this position is
            // built.
            pager.setCurrentItem(i, false);
            AppTestSupport.settle(100);
            assertNotNull(badgePage(pager, badges[i]));
        }
        // After the loop the pager is on page 3, the last one, where the dismiss text reads
        // "start".
        assertEquals("start", dismiss.getText().toString());
        pager.setCurrentItem(2, false);
        // On an earlier page such as 2, the same text reads "skip".
        assertEquals("skip", dismiss.getText().toString());
    }

    private static View badgePage(ViewGroup pager, int drawable) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(ResourceIds.tutorialImage);
            // Pages are matched by the resource their drawable was created from.
            if (shadowOf(image.getDrawable()).getCreatedFromResId() == drawable) return image;
        }
        return null;
    }
}
