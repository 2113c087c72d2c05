/*
 * Handles the login button. If both fields are filled, it builds the login JSON, converts it with
 * Gson into a LoginRequest, shows a progress dialog backed by a DismissHandler, and runs
 * LoginResponseTask. Otherwise it hands the input to onInvalidInput. On 200/201 the task stores
 * the account in the default preferences and chains LoginPostResultTask, which later completes the
 * login. Every error status shows a snackbar on loginBackground and closes the progress dialog
 * through the handler.
 */
package app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.api.loaders.LoginRequest;
import app.api.loaders.LoginTask;
import app.config.error.ConnectionFailedException;
import app.common.DismissHandler;
import app.common.util.CommonUtils;
import app.courses.model.Settings2;
import app.prefs.SettingsKt;
import app.ui.ProgressDialog;
import app.parser.AppUtils;

import com.google.gson.Gson;

import obrirex.castalia.com.obrirex._000_Login;

import app.parser.ModelParser;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginButtonClickListener implements View.OnClickListener {
    public final _000_Login loginActivity;

    public LoginButtonClickListener(_000_Login ownerActivity) {
        this.loginActivity = ownerActivity;
    }

    @Override
    public void onClick(View v) {
        String email = this.loginActivity.goocusIdInput.getText().toString();
        String password = this.loginActivity.passwordInput.getText().toString();
        // areNonEmpty takes the first string separately and the rest as an array, so both email
        // and password must be non-empty.
        if (AppUtils.areNonEmpty(email, new String[]{password})) {
            JSONObject params = this.loginActivity.createLoginParams(email, password);
            this.loginActivity.progressDialog = ProgressDialog.newInstance(0, R.string.msg_loginNow);
            this.loginActivity.progressDialog.show(this.loginActivity.getFragmentManager(), "LoginProgressDialog");
            // The handler is stored on the activity so that both tasks can close this progress
            // dialog by sending it an empty message.
            this.loginActivity.dismissHandler = new DismissHandler(this.loginActivity.progressDialog);
            // The JSON is turned into text and parsed by Gson, which maps fields by name. The keys
            // from createLoginParams therefore have to match LoginRequest's serialized field
            // names.
            LoginRequest request = new Gson().fromJson(params.toString(), LoginRequest.class);
            LoginResponseTask loginTask = new LoginResponseTask(this.loginActivity.getApplicationContext(), request);
            // The empty Uri.Builder array means the task runs with no execute arguments.
            loginTask.execute(new Uri.Builder[0]);
            return;
        }
        this.loginActivity.onInvalidInput(email, password);
    }

    /** Sends the login request and handles the server's answer. */
    public class LoginResponseTask extends LoginTask {
        /**
         * Always the enclosing listener. LoginPostResultTask and LoginCompletionCallback reach the
         * login activity through this field.
         */
        public final LoginButtonClickListener owner;

        LoginResponseTask(Context context, LoginRequest request) {
            super(context, request, null);
            this.owner = LoginButtonClickListener.this;
        }

        @Override
        public void onPostExecute(JSONObject o) {
            JSONObject result = (JSONObject) o;
            switch (getState()) {
                case 200:
                case 201:
                    Settings2 userInfo = ModelParser.parseSettings(result);
                    SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(LoginButtonClickListener.this.loginActivity.getApplicationContext());
                    SharedPreferences.Editor edit = mPreferences.edit();
                    // clear() wipes every existing default preference. SharedPreferences applies
                    // the clear first at commit, so only the values put here afterwards survive.
                    edit.clear();
                    edit.putString("icon_url", userInfo.iconUrl);
                    edit.putBoolean("is_use_nickname", userInfo.useNickname);
                    edit.putString("user_name", userInfo.userName);
                    CommonUtils.saveAppSetting(edit, userInfo);
                    edit.putBoolean("is_email_set_required", userInfo.emailSetRequired);
                    edit.putBoolean("password_change_required", userInfo.passwordChangeRequired);
                    edit.commit();
                    String loginIdToBeStored = userInfo.loginId;
                    if (loginIdToBeStored != null) {
                        // login_id is written only when the server sends one. Since the clear was
                        // already committed, a null loginId leaves no stored login_id.
                        mPreferences.edit().putString("login_id", loginIdToBeStored).apply();
                    }
                    // Player id and token are saved before LoginPostResultTask is started with the
                    // same two values.
                    SettingsKt.setPlayerId(mPreferences, userInfo.playerId);
                    SettingsKt.setApiToken(mPreferences, userInfo.apiToken);
                    // The progress dialog stays open here. It is closed by LoginPostResultTask's
                    // error branches or by the completed login.
                    new LoginPostResultTask(this, null, LoginButtonClickListener.this.loginActivity, userInfo.playerId, userInfo.apiToken, mPreferences, userInfo).execute(new Uri.Builder[0]);
                    return;
                case 400:
                    // Only one source is reported: password errors win over email errors, which
                    // win over non_field_errors. For example, a non_field_errors array ["a","b"]
                    // becomes "a\nb".
                    String message = "";
                    if (result.has("password")) {
                        message = _000_Login.getErrorMessage(LoginButtonClickListener.this.loginActivity, result, "password");
                    } else if (result.has("email")) {
                        message = _000_Login.getErrorMessage(LoginButtonClickListener.this.loginActivity, result, "email");
                    } else if (result.has("non_field_errors")) {
                        JSONArray errorMessages = result.optJSONArray("non_field_errors");
                        for (int i = 0; i < errorMessages.length(); i++) {
                            if (message.length() == 0) {
                                message = errorMessages.optString(i);
                            } else {
                                message = new StringBuilder().append(message).append("\n").append(errorMessages.optString(i)).toString();
                            }
                        }
                    }
                    // With no usable message, the generic err_loginFailed text is shown instead.
                    String message2 = message.length() == 0 ? LoginButtonClickListener.this.loginActivity.getString(R.string.err_loginFailed) : message;
                    AppUtils.makeThemedSnackbar((ViewGroup) LoginButtonClickListener.this.loginActivity.findViewById(R.id.loginBackground), message2).show();
                    LoginButtonClickListener.this.loginActivity.dismissHandler.sendMessage(Message.obtain());
                    return;
                case 401:
                    String logoutMessage = LoginButtonClickListener.this.loginActivity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                    AppUtils.makeThemedSnackbar((ViewGroup) LoginButtonClickListener.this.loginActivity.findViewById(R.id.loginBackground), logoutMessage).show();
                    LoginButtonClickListener.this.loginActivity.dismissHandler.sendMessage(Message.obtain());
                    return;
                case 503:
                    AppUtils.showMaintenanceSnackbar((ViewGroup) LoginButtonClickListener.this.loginActivity.findViewById(R.id.loginBackground)).show();
                    LoginButtonClickListener.this.loginActivity.dismissHandler.sendMessage(Message.obtain());
                    return;
                default:
                    // Unlike the 400, 401 and 503 branches, the dismiss message is sent before the
                    // snackbar is built.
                    LoginButtonClickListener.this.loginActivity.dismissHandler.sendMessage(Message.obtain());
                    try {
                        // Thrown and caught at once, only to build a message from the status code.
                        throw new ConnectionFailedException(LoginButtonClickListener.this.loginActivity.getApplicationContext(), getState());
                    } catch (ConnectionFailedException exception) {
                        AppUtils.makeThemedSnackbar((ViewGroup) LoginButtonClickListener.this.loginActivity.findViewById(R.id.loginBackground), exception.message).show();
                        return;
                    }
            }
        }
    }
}
