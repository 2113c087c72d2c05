/*
 * Screen where the user enters a mail address to get an authorization code. The send text is
 * handled by MailCodeSendListener, and launchAuthorization opens
 * _040_AuthorizationCodeVerification for a result with the email. A RESULT_OK from it opens home
 * and closes this screen; any other result leaves the user here. Back logs out.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import app.home.MailCodeSendListener;
import app.parser.AppUtils;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class _040_MailAddressVerification extends Activity {
	public TextView sendCodeButton;
	public EditText mailAddressInput;

	public static void launchAuthorization(_040_MailAddressVerification verification, String email) {
		 verification.openAuthorizationCodeVerification(email);
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		 // The request code is not checked, so any RESULT_OK that reaches this activity goes home.
		 if (resultCode != RESULT_OK) {
			 return;
		 }
		 startActivity(new Intent(this.getApplicationContext(), G3HomeActivity.class));
		 finish();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so back logs out rather than just closing the
		// screen.
		AppUtils.logout(this);
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.act__040_mail_address_verification);
		 sendCodeButton = (TextView) this.findViewById(R.id.sendCode);
		 mailAddressInput = (EditText) this.findViewById(R.id.mailAddressInputText);
		 sendCodeButton.setOnClickListener(new MailCodeSendListener(this));
	}

	public final void openAuthorizationCodeVerification(String email) {
		 Intent i = new Intent(this.getApplicationContext(), _040_AuthorizationCodeVerification.class);
		 i.putExtra("email", email);
		 // Request code 1; the result comes back to onActivityResult above.
		 startActivityForResult(i,1);
	}
}
