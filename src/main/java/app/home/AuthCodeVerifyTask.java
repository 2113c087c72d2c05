/*
 * Completes the code-verification request by closing the progress dialog and acting on the status.
 * On 200 or 201 it parses the response into Settings2, stores the profile and app settings in the
 * default SharedPreferences, and clears is_email_set_required. It then stores the admin email and
 * API token and finishes the screen with a result. A 401 restarts home unless a URL is pending, a
 * 503 shows a maintenance snackbar, and any other status reveals the error and reissue texts with
 * a failure snackbar.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.common.DismissHandler;
import app.common.util.CommonUtils;
import app.api.loaders.SetEmailVerifyTask;
import app.config.error.ConnectionFailedException;
import app.courses.model.Settings2;
import app.parser.AppUtils;
import app.prefs.SettingsKt;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex._040_AuthorizationCodeVerification;

import app.parser.ModelParser;

import kotlin.jvm.functions.Function2;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class AuthCodeVerifyTask extends SetEmailVerifyTask {

    /**
     * Screen used for preferences, strings, views and finishing; it is passed separately from the
     * Context given to the superclass.
     */
    public final _040_AuthorizationCodeVerification verification;

    /**
     * Closes the progress dialog opened by AuthCodeVerifyListener; it receives one message per
     * result.
     */
    public final DismissHandler dialogHandler;

    public AuthCodeVerifyTask(_040_AuthorizationCodeVerification verification, Context context, JSONObject jsonObject, Function2 callback, DismissHandler dialogHandler) {
        super(context, jsonObject, callback);
        this.verification = verification;
        this.dialogHandler = dialogHandler;
    }

    @Override
    public void onPostExecute(JSONObject o) {
        final JSONObject result = (JSONObject) o;

        // Dismissal comes first so the dialog closes on every branch.
        dialogHandler.sendMessage(Message.obtain());
        final int resultState = getState();
        switch (resultState) {
            case 200: // 正常
            case 201:
                // パース
                final Settings2 settings = ModelParser.parseSettings(result);
                // 有効化完了のフラグを保存
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(verification.getApplicationContext());
                // Profile fields, app settings and the cleared is_email_set_required flag all go
                // through this one editor.
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("icon_url", settings.iconUrl);
                editor.putBoolean("is_use_nickname", settings.useNickname);
                editor.putString("user_name", settings.userName);
                // APP設定をSharedPrefに保存
                CommonUtils.saveAppSetting(editor, settings);
                editor.putBoolean("is_email_set_required", false);
                // commit writes synchronously, so these keys are saved before the SettingsKt
                // setters and finishWithResult run.
                editor.commit();
                // The admin email and API token are written through SettingsKt on the same
                // preferences after the commit, not through this editor.
                SettingsKt.setAdminEmail(prefs, settings.adminEmail);
                SettingsKt.setApiToken(prefs, settings.apiToken);

                // Called last, after every preference write above has been made.
                _040_AuthorizationCodeVerification.finishWithResult(verification);
                break;
            case 401:
                final G3Application app = (G3Application) verification.getApplication();
                if (app.isPendingUrlSet()) {
                    break;
                }

                final String message = verification.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                AppUtils.restartHome(verification, message);
                break;
            case 503: // メンテナンス中
                AppUtils.showMaintenanceSnackbar((ViewGroup) verification.findViewById(R.id.authorizationCodeVerificationRootLayout)).show();
                break;
            default: // 接続エラった場合
                try {
                    throw new ConnectionFailedException(verification.getApplicationContext(), getState());
                } catch (ConnectionFailedException e) {
                    // Unlike the send flows, a failed verification also shows the error text and
                    // the reissue-code text; nothing in this class hides them again.
                    verification.authorizationErrorText.setVisibility(View.VISIBLE);
                    verification.reissueCodeText.setVisibility(View.VISIBLE);
                    AppUtils.
                            makeThemedSnackbar(
                                    (ViewGroup) verification.findViewById(
                                            R.id.authorizationCodeVerificationRootLayout
                                    ),
                                    verification.getString(R.string.err_failedVerificationCode)
                            ).show();
                }
        }
    }
}
