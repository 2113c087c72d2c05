/*
 * Runs after the launch-time player info request finishes. It saves the parsed profile (icon URL,
 * user name, nickname flag) and any server-supplied contact and policy URLs into the given
 * preferences. It then registers the device token through FcmDeviceTokenUtil, with a
 * LaunchActivityCallback built from this task as its listener.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;

import app.api.loaders.PlayerInfoTask;
import app.common.FcmDeviceTokenUtil;
import app.courses.model.OtherFunctions;
import app.courses.model.Settings2;
import app.prefs.SettingsKt;

import obrirex.castalia.com.obrirex._0000_LaunchActivity;

import app.parser.ModelParser;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class LaunchUserInfoTask extends PlayerInfoTask {
    public final _0000_LaunchActivity launchActivity;
    public final SharedPreferences preferences;

    public LaunchUserInfoTask(_0000_LaunchActivity launchActivity, Function2 callback, Context context, int playerId, String apiToken, SharedPreferences sharedPref) {
        super(callback, context, playerId, apiToken);
        this.launchActivity = launchActivity;
        this.preferences = sharedPref;
    }

    @Override
    public void onPostExecute(JSONObject result) {
        // If ModelParser.parsePlayerDetail returns null, no preference is written, but token registration below still runs.
        Settings2 userInfo = ModelParser.parsePlayerDetail((JSONObject) result);
        if (userInfo != null) {
            OtherFunctions otherFunctions = userInfo.otherFunctions;
            // Profile values go through this editor and are written by commit(). The SettingsKt
            // setters below receive the SharedPreferences itself, not this editor.
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString("icon_url", userInfo.iconUrl);
            editor.putString("user_name", userInfo.userName);
            editor.putBoolean("is_use_nickname", userInfo.useNickname);
            // When otherFunctions is null, the URL and admin mail settings are left as they were.
            if (otherFunctions != null) {
                SettingsKt.setAdminEmail(this.preferences, otherFunctions.adminEmail);
                SettingsKt.setAdminEmailSubject(this.preferences, otherFunctions.adminEmailSubject);
                SettingsKt.setWebsiteUrl(this.preferences, otherFunctions.websiteUrl);
                SettingsKt.setHelpUrl(this.preferences, otherFunctions.helpUrl);
                SettingsKt.setTermsUrl(this.preferences, otherFunctions.termsUrl);
                SettingsKt.setFaqUrl(this.preferences, otherFunctions.faqUrl);
                SettingsKt.setPrivacyPolicyUrl(this.preferences, otherFunctions.privacyPolicyUrl);
            }
            // commit() writes synchronously, so the profile values are stored before token
            // registration starts.
            editor.commit();
        }
        FcmDeviceTokenUtil fcmDeviceTokenUtil = new FcmDeviceTokenUtil(this.launchActivity);
        // The listener is set before registerToken(), so the callback is in place when
        // registration reports back.
        fcmDeviceTokenUtil.setListener(new LaunchActivityCallback(this));
        fcmDeviceTokenUtil.registerToken();
    }
}
