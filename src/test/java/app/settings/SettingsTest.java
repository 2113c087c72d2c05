/*
 * Runs the settings screens end to end under Robolectric against a test server that AppTestSupport
 * starts for each test, with a login saved first. Each test reaches settings through openSettings,
 * which goes from the launcher to home's overflow menu to the Settings item. It acts through tap,
 * type and dialog shadows, then checks the result in up to three places: the views, the app
 * preferences read through prefs(), and the server's own record fetched with the saved token.
 * Failure cases put the server into maintenance, or make one endpoint answer a fixed status
 * through support.failing, and reset it with false or 0 before the next step.
 */
package app.settings;

import static app.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import app.home.ResourceIds;
import app.testing.AppTestSupport;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex._011_SettingsEditProfileNeo;
import obrirex.castalia.com.obrirex._011_SettingsNotification;
import obrirex.castalia.com.obrirex._011_SettingsSound;
import obrirex.castalia.com.obrirex._000_Login;
import obrirex.castalia.com.obrirex._0000_LaunchActivity;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The settings' jobs, from the program's start with a saved login (bold, who uses a nickname):
 * home, its menu, Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Snackbar texts the tests expect: MAINTENANCE while the server is in maintenance, and FAILED
     * for other error answers.
     */
    static final String MAINTENANCE = "The server is under maintenance. Please try again later.";
    static final String FAILED = "Failed to connect to the server.";

    /**
     * support owns the server and the saved login; home and settings stay null until openSettings
     * fills them.
     */
    final AppTestSupport support = new AppTestSupport();
    String token;
    G3HomeActivity home;
    Activity settings;

    @Before
    public void setUp() throws Exception {
        support.startServer();
        // The token from the saved login's JSON answer is kept for the direct server requests in
        // me() and noticeSettings().
        token = support.saveLogin("bold", "bold-pass22").get("token").getAsString();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each test's server is stopped before the
        // next test starts its own.
        support.stopServer();
    }

    /** Starts the program (the launcher finds the saved login), opens home's menu, taps Settings. */
    void openSettings() {
        // setup() drives the launcher through create, start and resume; because of the login saved
        // in setUp it starts home, which nextActivity then returns.
        Robolectric.buildActivity(_0000_LaunchActivity.class).setup();
        home = (G3HomeActivity) nextActivity();
        // The tab bar's overflow button shows a PopupMenu, and ShadowPopupMenu records it as the
        // latest one.
        home.tabBar.overflowMenu.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Settings", menu.getMenu().findItem(R.id.menu_settings).getTitle().toString());
        menu.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // Settings is started for a result with request code 1; peek reads that start without
        // taking it off the queue.
        assertEquals(1, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        settings = nextActivity();
        // Every later lookup in a test goes through this edit-profile activity instance.
        assertTrue(settings instanceof _011_SettingsEditProfileNeo);
    }

    /** A tap: a real one reaches only a shown, enabled, clickable view. */
    static void tap(View v) {
        // performClick alone would fire even on a hidden or disabled view, so the assert stops a
        // test from passing through a control the user could not reach; settle then gives the
        // click's follow-up work time to run.
        assertTrue("the view can be tapped", v.isShown() && v.isEnabled() && v.isClickable());
        v.performClick();
        settle(50);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    JsonObject me() throws Exception {
        // Returns the server's current record for player 2, the id under which this user's
        // endpoints and icon are kept, so checks see what was saved and not what the screen shows.
        return support.request("GET", "api/v1/players/2/", null, token);
    }

    /** Taps the profile image and, in the dialog it opens, the choice at this index. */
    ShadowActivity.IntentForResult chooseImageSource(int index) {
        // The dialog's item at index 0 leads to the camera start with code 101 and index 1 to the
        // picker with code 102, as the two image tests check.
        tap(settings.findViewById(ResourceIds.profileImage));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Profile image", shadowOf(choice).getTitle().toString());
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(choice).getItems()) items.add(item.toString());
        assertEquals(List.of("Take a photo", "Choose from photos", "Cancel"), items);
        shadowOf(choice).clickOnItem(index);
        settle(50);
        shadowOf(app()).getNextStartedActivity(); // the same start, as the app's list holds it
        // The activity's own record is returned because it keeps the request code that
        // receiveResult must answer.
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    /** The icon the server keeps for bold, once the app has saved the URL it answered. */
    String uploadedIcon() throws Exception {
        // The upload finishes in the background, so the test first waits until the app has stored
        // an icon_url preference.
        assertTrue(waitUntil(() -> prefs().getString("icon_url", null) != null));
        String url = me().get("icon_url").getAsString();
        // Equality with the server's value shows the app stores the URL the server answered and
        // not one it built itself.
        assertEquals(url, prefs().getString("icon_url", null));
        return url;
    }

    // 5a. Change the profile image: a photo from the camera.
    @Test
    public void profileImageFromCamera() throws Exception {
        openSettings();
        ShadowActivity.IntentForResult camera = chooseImageSource(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(101, camera.requestCode);

        // A bitmap in the "data" extra is how a camera app hands back a thumbnail for
        // ACTION_IMAGE_CAPTURE when no output URI was given.
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // startsWith lets anything follow the path, such as a query string, as long as the icon is
        // stored under id 2.
        assertTrue(uploadedIcon().startsWith(support.server.url + "media/icons/2.png"));
        assertShowsUploadedPicture();
    }

    void assertShowsUploadedPicture() {
        android.widget.ImageView image = settings.findViewById(ResourceIds.profileImage);
        // getCreatedFromResId reports the resource a drawable was inflated from, so a picture
        // loaded from the upload must not report ic_profile_default.
        assertNotEquals(R.drawable.ic_profile_default, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** The photos app, as the document picker reaches it: it serves its pictures by content URI. */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the file before
         * registering the provider.
         */
        static File picture;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // 5b. Change the profile image: a picture chosen in the photo picker.
    @Test
    public void profileImageFromGallery() throws Exception {
        Photos.picture = File.createTempFile("photo", ".png");
        Photos.picture.deleteOnExit();
        // A real 640×480 PNG is written so that the app has decodable bytes to read through the
        // content URI; deleteOnExit removes the file when the JVM ends.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", Photos.picture);
        // Registers Photos under the test.photos authority, the same one the chosen URI below
        // uses.
        Robolectric.setupContentProvider(Photos.class, "test.photos");

        openSettings();
        ShadowActivity.IntentForResult picker = chooseImageSource(1);
        assertEquals(102, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The picker is wrapped in a chooser, and the inner intent is an open-document request for
        // any image type.
        Intent open = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("image/*", open.getType());

        Uri chosen = Uri.parse("content://test.photos/pictures/1");
        // The result carries only a content URI, so the app has to read the picture through the
        // content resolver, which reaches Photos.openFile.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        assertTrue(uploadedIcon().startsWith(support.server.url + "media/icons/2.png"));
        assertShowsUploadedPicture();
    }

    // The upload failing: 503, another code, then 401 (back to home, which logs out).
    @Test
    public void profileImageUploadFailures() throws Exception {
        openSettings();
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        support.server.setMaintenance(true);
        // A new chooseImageSource call opens the dialog for each round, so each result answers its
        // own start.
        shadowOf(settings).receiveResult(chooseImageSource(0).intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(snackbarShows(settings, MAINTENANCE));
        support.server.setMaintenance(false);

        // Only the icon endpoint now answers 500; afterwards no icon_url may be stored at the
        // server, and an absent field and a JSON null both count as none.
        support.failing("api/v1/players/2/icon/", 500);
        shadowOf(settings).receiveResult(chooseImageSource(0).intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(snackbarShows(settings, FAILED));
        assertFalse(me().has("icon_url") && !me().get("icon_url").isJsonNull());

        support.failing("api/v1/players/2/icon/", 401);
        shadowOf(settings).receiveResult(chooseImageSource(0).intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // On a 401 the app starts home and finishes settings; the login screen is started after
        // home and shows the account message.
        assertTrue(nextActivity() instanceof G3HomeActivity);
        assertTrue(settings.isFinishing());
        Activity login = nextActivity();
        assertTrue(login instanceof _000_Login);
        assertTrue(snackbarShows(login, "This account is currently not available."));
    }

    // 6. Change the nickname.
    @Test
    public void changesNickname() throws Exception {
        openSettings();
        // The first tap turns the label to Done and opens the name field, filled with the current
        // nickname.
        TextView button = settings.findViewById(ResourceIds.editTextView);
        tap(button);
        assertEquals("Done", button.getText().toString());
        assertEquals("Boldoo", text(settings, ResourceIds.nameEditText));

        type(settings, ResourceIds.nameEditText, "Bold the Brave");
        // The second tap saves; the label only turns back to Edit after the save ends, so the test
        // waits for that.
        tap(button);
        assertTrue(waitUntil(() -> "Edit".equals(button.getText().toString())));
        // The new name must appear in three places: the name text, which is visible again, the
        // server record and the user_name preference.
        assertEquals("Bold the Brave", text(settings, ResourceIds.nameText));
        assertEquals(View.VISIBLE, settings.findViewById(ResourceIds.nameText).getVisibility());
        assertEquals("Bold the Brave", me().get("name").getAsString());
        assertEquals("Bold the Brave", prefs().getString("user_name", null));
    }

    // The nickname: an empty one is not sent; a failed save shows why and the button still works.
    @Test
    public void nicknameEmptyAndFailedSave() throws Exception {
        openSettings();
        TextView button = settings.findViewById(ResourceIds.editTextView);
        tap(button);
        type(settings, ResourceIds.nameEditText, "");
        tap(button);
        // After half a second with an empty name the button still reads Done and the server keeps
        // the old name, so nothing was saved.
        settle(500);
        assertEquals("Done", button.getText().toString());
        assertEquals("Boldoo", me().get("name").getAsString());

        // With set_nickname answering 500 the save shows FAILED and the server name stays
        // unchanged.
        support.failing("api/v1/players/2/set_nickname/", 500);
        type(settings, ResourceIds.nameEditText, "Brave");
        tap(button);
        assertTrue(snackbarShows(settings, FAILED));
        assertEquals("Boldoo", me().get("name").getAsString());

        // Status 0 lifts the forced failure; the retry taps the same button again before typing
        // and saving, which needs a failed save to leave it usable.
        support.failing("api/v1/players/2/set_nickname/", 0);
        tap(button);
        type(settings, ResourceIds.nameEditText, "Brave");
        tap(button);
        assertTrue(waitUntil(() -> "Edit".equals(button.getText().toString())));
        assertEquals("Brave", me().get("name").getAsString());
    }

    void typePasswords(String current, String password, String again) {
        type(settings, ResourceIds.settingsNowPasswordEditText, current);
        type(settings, ResourceIds.settingsNewPasswordEditText, password);
        type(settings, ResourceIds.settingsNewPasswordConfirmEditText, again);
    }

    // 7. Change the password in the settings.
    @Test
    public void changesPassword() throws Exception {
        openSettings();
        View send = settings.findViewById(ResourceIds.settingsSendChangesText);
        // Send starts disabled and stays disabled while the repeat field is empty; tap then
        // asserts it is enabled once all three fields are filled.
        assertFalse(send.isEnabled());
        typePasswords("bold-pass22", "bold-pass99", "");
        assertFalse(send.isEnabled());
        type(settings, ResourceIds.settingsNewPasswordConfirmEditText, "bold-pass99");
        tap(send);
        // A successful change clears all three fields, so the test waits for the first field to
        // empty.
        assertTrue(waitUntil(() -> text(settings, ResourceIds.settingsNowPasswordEditText).isEmpty()));
        assertEquals("", text(settings, ResourceIds.settingsNewPasswordEditText));
        assertEquals("", text(settings, ResourceIds.settingsNewPasswordConfirmEditText));
        // Saving a login with the new password checks that the server now accepts it.
        support.saveLogin("bold", "bold-pass99");
    }

    // The password: the new one and its repeat differ (not sent), or the current one is wrong.
    @Test
    public void passwordMismatchAndWrongCurrent() throws Exception {
        openSettings();
        View send = settings.findViewById(ResourceIds.settingsSendChangesText);
        typePasswords("bold-pass22", "bold-pass99", "bold-pass98");
        tap(send);
        // A mismatch is caught in the app and gets its own message.
        assertTrue(snackbarShows(settings, "The passwords do not match."));

        typePasswords("wrong-pass1", "bold-pass99", "bold-pass99");
        tap(send);
        // A wrong current password fails at the server with FAILED, and the typed fields are left
        // as they were.
        assertTrue(snackbarShows(settings, FAILED));
        assertEquals("wrong-pass1", text(settings, ResourceIds.settingsNowPasswordEditText));
        // A login with the old password checks that it is still the one in force.
        support.saveLogin("bold", "bold-pass22");
    }

    /** Opens the notification settings from the settings and waits for the server's. */
    _011_SettingsNotification openNotifications() {
        openSettings();
        tap(settings.findViewById(ResourceIds.relativeLayoutNotifySettings));
        // The notifications row opens _011_SettingsNotification, which nextActivity returns.
        _011_SettingsNotification screen = (_011_SettingsNotification) nextActivity();
        // The server's settings (bold's: comments and reviews on, the reminder off) show.
        assertTrue(waitUntil(() -> screen.commentButton.getDrawable() != null && icon(screen.commentButton) == R.drawable.ic_push_on
                && icon(screen.reviewButton) == R.drawable.ic_push_on && icon(screen.remindButton) == R.drawable.ic_push_off));
        return screen;
    }

    static int icon(ImageButton button) {
        // Gives the drawable resource a toggle shows; ic_push_on and ic_push_off mark the on and
        // off states.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    JsonObject noticeSettings() throws Exception {
        // The server's stored notification settings for player 2, read to confirm that a toggle
        // was saved.
        return support.request("GET", "api/v1/players/2/device_notice_settings/", null, token);
    }

    // 8. Push notification kinds on and off, and the reminder time.
    @Test
    public void pushTogglesAndReminderTime() throws Exception {
        _011_SettingsNotification screen = openNotifications();
        // texts gives the screen's texts in order; the reminder time starts at 20:00.
        assertEquals(List.of("Comments", "Reviews", "Study reminder", "Reminder time", "Remind at 20:00"), texts(screen));

        // Tapping the whole comment row flips the setting, just as tapping the remind button
        // itself does below.
        tap(screen.commentLayout);
        assertTrue(waitUntil(() -> icon(screen.commentButton) == R.drawable.ic_push_off));
        assertFalse(noticeSettings().get("push_is_allow_comment").getAsBoolean());
        tap(screen.remindButton);
        assertTrue(waitUntil(() -> icon(screen.remindButton) == R.drawable.ic_push_on));
        assertTrue(noticeSettings().get("push_is_allow_study_remind").getAsBoolean());
        // Reviews stay on, which shows that each toggle changes only its own kind.
        assertTrue(noticeSettings().get("push_is_allow_review").getAsBoolean());

        tap(screen.remindTimeLayout);
        // The first time dialog is dismissed with BACK and must change nothing; the second one is
        // used to pick the time.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        settle(50);
        tap(screen.remindTimeLayout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        // The picker opens on the saved hour, 20.
        assertEquals(20, picker.getHour());
        picker.setHour(7);
        picker.setMinute(40);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> texts(screen).contains("Remind at 7:45")));
        assertEquals("7:45", noticeSettings().get("study_remind_push_time").getAsString());
    }

    // Saving the notification settings failing: another code (then a retry), and 503.
    @Test
    public void pushSettingsSaveFailures() throws Exception {
        _011_SettingsNotification screen = openNotifications();
        // While saving fails the toggle shows an error, keeps the on icon and stays enabled, so
        // the screen still matches the server.
        support.failing("api/v1/players/2/device_notice_settings/", 500);
        tap(screen.commentButton);
        assertTrue(snackbarShows(screen, "Could not save the notification settings."));
        assertEquals(R.drawable.ic_push_on, icon(screen.commentButton));
        assertTrue(screen.commentButton.isEnabled());

        // With the failure lifted, the same toggle saves on the next tap.
        support.failing("api/v1/players/2/device_notice_settings/", 0);
        tap(screen.commentButton);
        assertTrue(waitUntil(() -> icon(screen.commentButton) == R.drawable.ic_push_off));
        assertFalse(noticeSettings().get("push_is_allow_comment").getAsBoolean());

        support.server.setMaintenance(true);
        tap(screen.reviewButton);
        assertTrue(snackbarShows(screen, MAINTENANCE));
    }

    // 9. Sound effects off and on, and the open-source licences.
    @Test
    public void soundOnOffAndLicences() throws Exception {
        openSettings();
        tap(settings.findViewById(ResourceIds.relativeLayoutSoundSettings));
        _011_SettingsSound sound = (_011_SettingsSound) nextActivity();
        // Sound is kept only in the sound_on preference. Each getBoolean default is the opposite
        // of the expected value, so a missing key fails the check.
        assertEquals(R.drawable.ic_push_on, icon(sound.soundButton));
        tap(sound.soundLayout);
        assertEquals(R.drawable.ic_push_off, icon(sound.soundButton));
        assertFalse(prefs().getBoolean("sound_on", true));
        tap(sound.soundButton);
        assertEquals(R.drawable.ic_push_on, icon(sound.soundButton));
        assertTrue(prefs().getBoolean("sound_on", false));

        // The licences row opens a dialog whose WebView loads the asset page; the asset is also
        // read directly to check that it exists and holds HTML.
        tap(settings.findViewById(ResourceIds.relativeLayoutOpenSourceLicenses));
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        WebView page = licences.findViewById(R.id.licensesBody);
        assertEquals("file:///android_asset/lisences.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(app().getAssets().open("lisences.html").readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
    }
}
