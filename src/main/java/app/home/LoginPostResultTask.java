/*
 * Second login step: fetches player details with the new player id and token. On 200/201 it stores
 * the server's contact and policy URLs in the preferences. If the activity requires a device
 * token, it registers one and lets LoginCompletionCallback finish the login; otherwise it
 * completes the login at once. 401, 503 and other statuses close the progress dialog and show a
 * snackbar on loginBackground.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.ViewGroup;

import app.api.loaders.PlayerInfoTask;
import app.config.error.ConnectionFailedException;
import app.common.FcmDeviceTokenUtil;
import app.courses.model.OtherFunctions;
import app.courses.model.Settings2;
import app.prefs.SettingsKt;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex._000_Login;

import app.parser.ModelParser;

import kotlin.jvm.functions.Function2;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class LoginPostResultTask extends PlayerInfoTask {
    /**
     * The LoginResponseTask that started this task. Its owner field leads to the login activity.
     */
    public final LoginButtonClickListener.LoginResponseTask loginButtonOwner;
    public final SharedPreferences preferences;
    /**
     * The account parsed from the login response. It is what completeLogin receives, not the
     * player details fetched here.
     */
    public final Settings2 userInfo;

    public LoginPostResultTask(LoginButtonClickListener.LoginResponseTask loginButtonOwner, Function2 callback, Context context, int playerId, String apiToken, SharedPreferences sharedPref, Settings2 userInfo) {
        super(callback, context, playerId, apiToken);
        this.loginButtonOwner = loginButtonOwner;
        this.preferences = sharedPref;
        this.userInfo = userInfo;
    }

    @Override
    public void onPostExecute(JSONObject o) {
        JSONObject result = (JSONObject) o;
        switch (getState()) {
            case 200:
            case 201:
                // Only otherFunctions is taken from the player details; the profile fields were
                // already saved by LoginResponseTask.
                OtherFunctions otherFunctions = ModelParser.parsePlayerDetail(result).otherFunctions;
                SettingsKt.setAdminEmail(this.preferences, otherFunctions.adminEmail);
                SettingsKt.setAdminEmailSubject(this.preferences, otherFunctions.adminEmailSubject);
                SettingsKt.setWebsiteUrl(this.preferences, otherFunctions.websiteUrl);
                SettingsKt.setHelpUrl(this.preferences, otherFunctions.helpUrl);
                SettingsKt.setTermsUrl(this.preferences, otherFunctions.termsUrl);
                SettingsKt.setFaqUrl(this.preferences, otherFunctions.faqUrl);
                SettingsKt.setPrivacyPolicyUrl(this.preferences, otherFunctions.privacyPolicyUrl);
                // Both paths end in completeLogin with the same userInfo. The token path waits
                // until the listener's onReady fires.
                if (this.loginButtonOwner.owner.loginActivity.isRequireDeviceToken) {
                    FcmDeviceTokenUtil tokenUtil = new FcmDeviceTokenUtil(this.loginButtonOwner.owner.loginActivity);
                    tokenUtil.setListener(new LoginCompletionCallback(this));
                    tokenUtil.registerToken();
                    return;
                }
                _000_Login.completeLogin(this.loginButtonOwner.owner.loginActivity, this.userInfo);
                return;
            case 401:
                String logoutMessage = this.loginButtonOwner.owner.loginActivity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                AppUtils.makeThemedSnackbar((ViewGroup) this.loginButtonOwner.owner.loginActivity.findViewById(R.id.loginBackground), logoutMessage).show();
                this.loginButtonOwner.owner.loginActivity.dismissHandler.sendMessage(Message.obtain());
                return;
            case 503:
                // On 503 the dismiss message is sent before the maintenance snackbar, the reverse
                // of the 401 order.
                this.loginButtonOwner.owner.loginActivity.dismissHandler.sendMessage(Message.obtain());
                AppUtils.showMaintenanceSnackbar((ViewGroup) this.loginButtonOwner.owner.loginActivity.findViewById(R.id.loginBackground)).show();
                return;
            default:
                this.loginButtonOwner.owner.loginActivity.dismissHandler.sendMessage(Message.obtain());
                try {
                    // Thrown and caught at once, only to turn the status code into a message.
                    throw new ConnectionFailedException(this.loginButtonOwner.owner.loginActivity.getApplicationContext(), getState());
                } catch (ConnectionFailedException exception) {
                    AppUtils.makeThemedSnackbar((ViewGroup) this.loginButtonOwner.owner.loginActivity.findViewById(R.id.loginBackground), exception.message).show();
                    return;
                }
        }
    }
}
