/*
 * Checks the email typed on the mail address screen and sends it to request a verification code.
 * The request is a MailCodeSendTask that gets the screen, the DismissHandler for the progress
 * dialog shown here, and the typed email, so its success branch can open the code screen for that
 * address.
 */
package app.home;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import app.common.DismissHandler;
import app.parser.AppUtils;
import app.ui.ProgressDialog;

import obrirex.castalia.com.obrirex._040_MailAddressVerification;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メールアドレス送信クリック時の処理
 */
public class MailCodeSendListener implements View.OnClickListener {

    public final _040_MailAddressVerification verification;

    public MailCodeSendListener(_040_MailAddressVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onClick(View v) {

        // An empty address stops here with a prompt snackbar, before any dialog or request.
        final String inputEmail = verification.mailAddressInput.getText().toString();
        if (inputEmail == null || inputEmail.isEmpty()) {
            AppUtils.
                    makeThemedSnackbar(
                            (ViewGroup) verification.findViewById(R.id.mailAddressVerificationRootLayout),
                            verification.getString(R.string.pleaseInputMailAddress)
                    )
                    .show();
            return;
        }

        final ProgressDialog progressCodeDialog = ProgressDialog.newInstance(0, R.string.msg_sendCodeNow);
        progressCodeDialog.show(verification.getFragmentManager(), "sendVerificationCodeDialog");
        final DismissHandler dialogHandler = new DismissHandler(progressCodeDialog);

        JSONObject json = new JSONObject();

        try {
            json.put("email", inputEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The typed email goes both into the JSON body and in as a plain argument; the plain
        // argument is what the success branch passes on.
        final MailCodeSendTask sendEmailVerificationTask =
                new MailCodeSendTask(verification, verification, json, null, dialogHandler, inputEmail);

        final Uri.Builder[] uris = {};
        sendEmailVerificationTask.execute(uris);
    }
}
