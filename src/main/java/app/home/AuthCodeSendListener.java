/*
 * Asks the server to send a verification code again to the email held by the verification screen.
 * onClick shows a progress dialog, builds a JSON body with that email, and runs an anonymous
 * SendEmailVerificationTask. That task's onPostExecute closes the dialog through a DismissHandler,
 * then branches on getState(). Success shows a snackbar; 401 restarts home unless the application
 * has a pending URL; 503 shows a maintenance snackbar; any other state shows a send-failure
 * snackbar on the same root layout.
 */
package app.home;

import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import app.common.DismissHandler;
import app.api.loaders.SendEmailVerificationTask;
import app.config.error.ConnectionFailedException;
import app.parser.AppUtils;
import app.ui.ProgressDialog;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex._040_AuthorizationCodeVerification;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認証コード送信クリック時の処理
 */
public class AuthCodeSendListener implements View.OnClickListener {

    /**
     * Screen that every step uses for its email, fragment manager, strings and root layout; the
     * listener keeps no other state.
     */
    public final _040_AuthorizationCodeVerification verification;

    public AuthCodeSendListener(_040_AuthorizationCodeVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onClick(View v) {

        // A new dialog is created on each click, and the DismissHandler wraps it so the result
        // callback can close it by sending a message instead of touching the dialog itself.
        final ProgressDialog progressCodeDialog = ProgressDialog.newInstance(0, R.string.msg_sendCodeNow);
        progressCodeDialog.show(verification.getFragmentManager(), "sendCodeDialog");
        final DismissHandler dialogHandler = new DismissHandler(progressCodeDialog);

        JSONObject json = new JSONObject();

        try {
            // If put throws, the exception is only printed and the request still goes out with an
            // empty JSON object.
            json.put("email", verification.email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final SendEmailVerificationTask sendEmailVerificationTask =
                new SendEmailVerificationTask(verification, json, null) {
                    @Override
                    public void onPostExecute(JSONObject o) {

                        JSONObject result = (JSONObject) o;
                        // The dialog is dismissed before the switch, so it closes for every
                        // status, including a 401 that shows nothing else.
                        dialogHandler.sendMessage(Message.obtain());
                        final int resultState = getState();
                        switch (resultState) {
                            // Both 200 and 201 fall through to the same success snackbar.
                            case 200: // 正常
                            case 201:
                                AppUtils.
                                        makeThemedSnackbar(
                                            (ViewGroup) verification.findViewById(
                                                    R.id.authorizationCodeVerificationRootLayout),
                                            verification.getString(R.string.msg_successSendCode)
                                        ).show();
                                break;
                            case 401:
                                final G3Application app = (G3Application) verification.getApplication();
                                // When a pending URL is set the 401 is ignored here, so the user
                                // stays on this screen with only the dialog closed.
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
                                    // The exception is built and caught at once, so only the catch
                                    // path runs, and it shows a fixed send-failure text rather
                                    // than the exception's own message.
                                    throw new ConnectionFailedException(verification.getApplicationContext(), getState());
                                } catch (ConnectionFailedException e) {
                                    AppUtils.
                                            makeThemedSnackbar(
                                                (ViewGroup) verification.findViewById(
                                                        R.id.authorizationCodeVerificationRootLayout),
                                                verification.getString(R.string.err_failedSendCode)
                                    ).show();
                                }
                        }
                    }
                };

        // An empty array is passed, so the task gets no URI builders from here and works only from
        // its constructor arguments.
        final Uri.Builder[] uris = {};
        sendEmailVerificationTask.execute(uris);
    }
}
