/*
 * Handles the submit button of the password update screen. The button is disabled first, then the
 * two inputs are compared with AppUtils.equalsIfNonEmpty. If they pass, a SetPasswordTask sends
 * them while a progress dialog is shown; if not, they go back to the activity for validation. On
 * success the returned user settings are stored, the password-change flags are cleared, and the
 * user moves on to mail verification or home; failures show snackbars or restart home. Both paths
 * enable the button again at the end.
 */
package app.home;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.api.loaders.SetPasswordTask;
import app.config.error.ConnectionFailedException;
import app.common.DismissHandler;
import app.courses.model.Settings2;
import app.prefs.SettingsKt;
import app.ui.ProgressDialog;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex._039_PasswordUpdate;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

/**
 * Send the new password typed in the input field to the server
 */
public class PasswordSubmitListener implements View.OnClickListener {

    public final _039_PasswordUpdate passwordActivity;

    public PasswordSubmitListener(_039_PasswordUpdate activity) {
        this.passwordActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Blocks repeat submits until the reply is handled (re-enabled at the end of
        // onPostExecute) or validation fails (re-enabled at once).
        passwordActivity.submitText.setEnabled(false);

        final String newPassword = passwordActivity.newPasswordInput.getText().toString();
        final String confirmPassword = passwordActivity.newPasswordConfirmInput.getText().toString();
        final boolean passed = AppUtils.equalsIfNonEmpty(newPassword, confirmPassword);

        if (passed) {
            JSONObject request = passwordActivity.buildPasswordJson(newPassword, confirmPassword);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(passwordActivity.getApplicationContext());
            prefs.getString("api_token", null);
            passwordActivity.passwordPolicy = ProgressDialog.newInstance(
                    0, R.string.msg_puSendNow);
            passwordActivity.passwordPolicy.show(passwordActivity.getFragmentManager(), "SetPasswordProgressDialog");
            // Kept on the activity so onPostExecute can message the handler built around the
            // dialog once the reply is handled.
            passwordActivity.updateClient = new DismissHandler(passwordActivity.passwordPolicy);
            new SetPasswordTask(passwordActivity, request, null) {

                @Override
                public void onPostExecute(JSONObject o) {
                    JSONObject jsonObject = (JSONObject) o;
                    int status = getStatusCode();
                    if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                        // The stored user values come from the parsed reply settings.
                        Settings2 settings = app.parser.ModelParser.parseSettings(jsonObject);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(passwordActivity.getApplicationContext());
                        String iconUrl = settings.iconUrl;
                        String userName = settings.userName;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("icon_url", iconUrl);
                        editor.putString("user_name", userName);
                        //Clear the password change flags
                        editor.putBoolean("password_change_required", false);
                        editor.remove("password_change_reason");
                        editor.remove("password_policy_description");
                        // commit writes synchronously, so the cleared flags are saved before
                        // navigation.
                        editor.commit();
                        SettingsKt.setPlayerId(prefs, settings.playerId);
                        SettingsKt.setAdminEmail(prefs, settings.adminEmail);
                        SettingsKt.setApiToken(prefs, settings.apiToken);

                        // The server's emailSetRequired flag picks the next screen.
                        if (settings.emailSetRequired) {
                            _039_PasswordUpdate.navigateToMailVerification(passwordActivity);
                        } else {
                            _039_PasswordUpdate.navigateToHome(passwordActivity);
                        }
                    } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // The 400 body's password field has quotes and square brackets removed, so
                        // ["Too short"] becomes Too short. A missing field leaves errMsg null, and
                        // null goes to the snackbar.
                        String errMsg = jsonObject.optString("password", null);
                        if (errMsg != null) {
                            errMsg = errMsg.replace("\"", "");
                            errMsg = errMsg.replace("[", "").replace("]", "");
                        }
                        AppUtils.makeThemedSnackbar(
                                (ViewGroup) passwordActivity.findViewById(
                                        R.id.passwordUpdateRootLayout), errMsg).show();
                    } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // On 401 the app restarts home with an error, unless a pending URL is set;
                        // in that case nothing is shown.
                        if (!((G3Application) passwordActivity.getApplication()).isPendingUrlSet()) {
                            String errMessage = passwordActivity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                            AppUtils.restartHome(passwordActivity, errMessage);
                        }
                    } else if (status == HttpURLConnection.HTTP_UNAVAILABLE) {
                        // 503 shows the maintenance snackbar.
                        AppUtils.showMaintenanceSnackbar((ViewGroup) passwordActivity.findViewById(R.id.passwordUpdateRootLayout)).show();
                    } else {
                        try {
                            // Thrown and caught at once to turn any other status into a message.
                            throw new ConnectionFailedException(passwordActivity.getApplicationContext(), getStatusCode());
                        } catch (ConnectionFailedException e) {
                            AppUtils.makeThemedSnackbar((ViewGroup) passwordActivity.findViewById(R.id.passwordUpdateRootLayout), e.message).show();
                        }
                    }
                    // Runs after every status branch, including the 401 restart.
                    passwordActivity.updateClient.sendMessage(Message.obtain());
                    passwordActivity.submitText.setEnabled(true);
                }
            }.execute(new Uri.Builder[0]);
        } else {
            // Mismatched or empty inputs send no request; the activity checks the pair again
            // itself.
            passwordActivity.validatePasswords(newPassword, confirmPassword);

            passwordActivity.submitText.setEnabled(true);
        }
    }

}
