package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex._0000_LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

/** What the start and account tests share: starting the program, typing, tapping, menus, snackbars. */
final class StartSupport {
    private StartSupport() {
    }

    /** Starts the program from its launcher, as Android does when the user taps its icon. */
    static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(_0000_LaunchActivity.class, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppTestSupport.settle(50);
    }

    private static String shownSnackbar(Activity screen) {
        View v = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return v != null && v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    /** Opens the screen's overflow menu and picks the item. */
    static void pick(Activity screen, int item) {
        tap(screen, app.home.ResourceIds.overflowMenu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Waits until the screen's snackbar shows this text. */
    static boolean snackbarShows(Activity screen, String text) {
        return AppTestSupport.waitUntil(() -> text.equals(shownSnackbar(screen)), 10000);
    }
}
