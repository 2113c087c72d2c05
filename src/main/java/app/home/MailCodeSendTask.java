/*
 * Handles the server's answer to a request for an email verification code. It closes the progress
 * dialog first. On 200 or 201 it opens the authorization-code screen for the stored email. A 401
 * restarts home unless a URL is pending, a 503 shows a maintenance snackbar on the mail layout,
 * and any other status shows a send-failure snackbar.
 */
package app.home;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import app.common.DismissHandler;
import app.api.loaders.SendEmailVerificationTask;
import app.config.error.ConnectionFailedException;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex._040_MailAddressVerification;

import kotlin.jvm.functions.Function2;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class MailCodeSendTask extends SendEmailVerificationTask {

    public final _040_MailAddressVerification verification;

    public final DismissHandler dialogHandler;

    /**
     * Address the user typed, kept so the success branch can pass it to launchAuthorization
     * without reading the input field again.
     */
    public final String email;

    public MailCodeSendTask(_040_MailAddressVerification verification, Context context, JSONObject jsonObject, Function2 callback, DismissHandler dialogHandler, String email) {
        super(context, jsonObject, callback);
        this.verification = verification;
        this.dialogHandler = dialogHandler;
        this.email = email;
    }

    @Override
    public void onPostExecute(JSONObject o) {
        final JSONObject result = (JSONObject) o;

        dialogHandler.sendMessage(Message.obtain());
        final int resultState = getState();
        switch (resultState) {
            case 200: // 正常
            case 201:
                _040_MailAddressVerification.launchAuthorization(verification, email);
                break;
            case 401:
                final G3Application app = (G3Application) verification.getApplication();
                // With a pending URL the 401 only closes the dialog and leaves the screen as it
                // is.
                if (app.isPendingUrlSet()) {
                    break;
                }

                final String message = verification.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                AppUtils.restartHome(verification, message);
                break;
            case 503: // メンテナンス中
                AppUtils.showMaintenanceSnackbar((ViewGroup) verification.findViewById(R.id.mailAddressVerificationRootLayout)).show();
                break;
            default: // 接続エラった場合
                try {
                    // The exception is created and caught right away, so the user sees only the
                    // fixed send-failure text.
                    throw new ConnectionFailedException(verification.getApplicationContext(), getState());
                } catch (ConnectionFailedException e) {
                    AppUtils.
                            makeThemedSnackbar(
                                    (ViewGroup) verification.findViewById(
                                            R.id.mailAddressVerificationRootLayout
                                    ),
                                    verification.getString(R.string.err_failedSendCode)
                            ).show();
                }
        }
    }
}
