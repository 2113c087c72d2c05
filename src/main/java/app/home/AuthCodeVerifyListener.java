/*
 * Checks that a code was typed on the verification screen and, if one was, sends it to the server.
 * The response is handled by AuthCodeVerifyTask, which receives the same screen twice, once as the
 * screen and once as its Context. It also gets the DismissHandler for the progress dialog opened
 * here.
 */
package app.home;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import app.common.DismissHandler;
import app.parser.AppUtils;
import app.ui.ProgressDialog;

import obrirex.castalia.com.obrirex._040_AuthorizationCodeVerification;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 認証コード確認クリック時の処理
 */
public class AuthCodeVerifyListener implements View.OnClickListener {

    public final _040_AuthorizationCodeVerification verification;

    public AuthCodeVerifyListener(_040_AuthorizationCodeVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onClick(View v) {
        // Despite its name this holds the typed verification code; an empty input stops here with
        // a prompt snackbar, and no dialog or request is started.
        final String inputEmail = verification.authorizationCodeInput.getText().toString();
        if (inputEmail == null || inputEmail.isEmpty()) {
            AppUtils.
                    makeThemedSnackbar(
                            (ViewGroup) verification.findViewById(R.id.authorizationCodeVerificationRootLayout),
                            verification.getString(R.string.pleaseInputVerificationCode)
                    )
                    .show();
            return;
        }

        final ProgressDialog progressCodeDialog = ProgressDialog.newInstance(0, R.string.msg_codeVerificationNow);
        progressCodeDialog.show(verification.getFragmentManager(), "codeVerificationDialog");
        final DismissHandler dialogHandler = new DismissHandler(progressCodeDialog);

        JSONObject json = new JSONObject();

        try {
            // The code goes to the server under the key sent_verification_code.
            json.put("sent_verification_code", inputEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final AuthCodeVerifyTask settingVerifyTask =
                new AuthCodeVerifyTask(verification, verification, json, null, dialogHandler);

        final Uri.Builder[] uris = {};
        settingVerifyTask.execute(uris);
    }
}
