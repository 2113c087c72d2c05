/*
 * Screen where the user enters the authorization code for an email address. onCreate wires the
 * reissue text to AuthCodeSendListener and the confirm text to AuthCodeVerifyListener, and keeps
 * the email extra in a public field. finishWithResult closes the screen with RESULT_OK, the result
 * _040_MailAddressVerification waits for.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import app.home.AuthCodeSendListener;
import app.home.AuthCodeVerifyListener;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class _040_AuthorizationCodeVerification extends Activity {

	public TextView reissueCodeText;
	public EditText authorizationCodeInput;
	public TextView authorizationButton;
	public TextView authorizationErrorText;

	public String email;

	/**
	 * The caller's onActivityResult goes home only on this RESULT_OK.
	 */
	public static void finishWithResult(_040_AuthorizationCodeVerification verification) {
		 // The result is set before finish() so it is delivered to the activity that started this
		 // one for a result.
		 verification.setResult(RESULT_OK);
		 verification.finish();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		 setContentView(R.layout.act__040_authorization_code_verification);

		 reissueCodeText = (TextView) this.findViewById(R.id.reissueCodeText);
		 authorizationCodeInput = (EditText) this.findViewById(R.id.authorizationCodeInputText);
		 authorizationButton = (TextView) this.findViewById(R.id.authorizationText);
		 authorizationErrorText = (TextView) this.findViewById(R.id.authorizationErrorText);

		 reissueCodeText.setOnClickListener(new AuthCodeSendListener(this));

		 authorizationButton.setOnClickListener(new AuthCodeVerifyListener(this));


		 Intent i = getIntent();
		 // Null if the starter put no email extra; _040_MailAddressVerification always puts one.
		 email = i.getStringExtra("email");
		 i.getBooleanExtra("is_from_login", false);

	}

}
