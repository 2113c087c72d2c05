/*
 * Shows a password-reset dialog when clicked; its send button wraps the typed text in a JSON
 * object under email, starts a ResetPasswordTask and closes the dialog at once without waiting for
 * the reply. The reply appears as a snackbar on the login background: a success message, a field
 * or non-field error, a maintenance notice, or a connection-failure message.
 */
package app.home;

import android.view.View;
import android.view.ViewGroup;

import app.api.loaders.HttpErrors;
import app.api.loaders.ResetPasswordTask;
import app.parser.AppUtils;
import app.ui.PasswordForgetDialog;

import obrirex.castalia.com.obrirex._000_Login;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordForgetClickListener implements View.OnClickListener {
    public final _000_Login login;

    public PasswordForgetClickListener (_000_Login log) {
        this.login = log;
    }
    @Override
    public void onClick(View v) {
        final PasswordForgetDialog dialog = new PasswordForgetDialog();
        dialog.sendListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read from the dialog's passwordInput field and sent as typed, with
                // no trimming or empty check.
                String emailText = dialog.passwordInput.getText().toString();
                JSONObject email = new JSONObject();
                try {
                    email.put("email", emailText);
                } catch (JSONException e) {
                    // A JSONException is only logged, and the object then goes out without the
                    // email key.
                    e.printStackTrace();
                }
                new ResetPasswordTask(login, email, null) {
                    @Override
                    public void onPostExecute(JSONObject result) {
                        JSONObject json = (JSONObject) result;
                        switch (getState()) {
                            case 200:
                            case 201:
                                AppUtils.makeThemedSnackbar((ViewGroup) login.findViewById(R.id.loginBackground),
                                    login.getString(R.string.msg_passwordForgetSendSuccess)).show();
                                break;
                            // A 400 takes the password error first, then the email error, through
                            // getErrorMessage; otherwise it joins non_field_errors one per line,
                            // so entries a and b give a, a newline, then b.
                            case 400:
                                JSONArray arr;
                                String message = "";
                                if (json.has("password")) {
                                    message = _000_Login.getErrorMessage(login, json, "password");
                                } else if (json.has("email")) {
                                    message = _000_Login.getErrorMessage(login, json, "email");
                                } else if (json.has("non_field_errors")) {
                                    arr = json.optJSONArray("non_field_errors");
                                    for (int i = 0; i < arr.length(); i++) {
                                        if (message.length() == 0) {
                                            message = arr.optString(i);
                                        } else {
                                            message = message + "\n" + arr.optString(i);
                                        }
                                    }
                                }
                                // An empty message, from no known key or an empty array, falls
                                // back to the generic send-failed text.
                                if (message.length() == 0) {
                                    message = login.getString(R.string.err_sendFailed);
                                }
                                AppUtils.makeThemedSnackbar((ViewGroup) login.findViewById(R.id.loginBackground), message).show();
                                break;
                            case 503:
                                AppUtils.showMaintenanceSnackbar((ViewGroup)login.findViewById(R.id.loginBackground)).show();
                                break;
                            // Any other state, 401 included, shows the connection-failure message
                            // built from the state.
                            default:
                                try {
                                    throw new HttpErrors.ConnectionFailedException(login.getApplicationContext(), getState());
                                } catch (HttpErrors.ConnectionFailedException e) {
                                    AppUtils.makeThemedSnackbar(
                                            (ViewGroup)login.findViewById(R.id.loginBackground),
                                            e.message).show();
                                }
                        }
                    }
                }.execute();
                // Runs right after execute, so the dialog is gone before the reply; the snackbars
                // use the login activity, not the dialog.
                dialog.dismiss();
            }
        };
        dialog.show(login.getFragmentManager(), "password_forget_dialog");
    }
}
