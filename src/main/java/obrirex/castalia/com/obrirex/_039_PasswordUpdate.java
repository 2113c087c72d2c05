/*
 * Screen where the user sets a new password when login requires one. onCreate takes an optional
 * Settings2 "login" extra and writes its change reason and policy description to the default
 * SharedPreferences, so a later start without the extra can still show them. The submit text is
 * handled by PasswordSubmitListener, while validatePasswords shows input errors and
 * buildPasswordJson builds the request body. The static helpers let other classes open mail
 * verification or home, and each closes this screen. Back clears the stored keys and logs out.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.home.PasswordSubmitListener;
import app.common.DismissHandler;
import app.courses.model.Settings2;
import app.ui.ProgressDialog;
import app.parser.AppUtils;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONException;
import org.json.JSONObject;

public class _039_PasswordUpdate extends Activity {
	public CardView cardBackground;

	public ProgressDialog passwordPolicy;
	public TextView changeReasonText;
	public TextView policyDescriptionText;
	public EditText newPasswordInput;
	public EditText newPasswordConfirmInput;
	public TextView submitText;

	public Settings2 loginInfo;
	public DismissHandler updateClient;

	/**
	 * Forwards to openMailVerification; navigateToHome does the same for openHome.
	 */
	public static void navigateToMailVerification(_039_PasswordUpdate update) {
		 update.openMailVerification();
	}

	public static void navigateToHome(_039_PasswordUpdate update) {
		 update.openHome();
	}

	public final void openMailVerification() {
		 startActivity(new Intent(this.getApplicationContext(), _040_MailAddressVerification.class));
		 // Finishing after startActivity removes this screen from the back stack.
		 finish();
	}

	public final void openHome() {
		 startActivity(new Intent(this.getApplicationContext(), G3HomeActivity.class));
		 finish();
	}


	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called; instead both stored keys are removed so a later
		// visit does not show old text, and the user is logged out.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
				.edit();
		ed.remove("password_change_reason");
		ed.remove("password_policy_description");
		ed.commit();
		AppUtils.logout(this);
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.act__039_password_update);
		 // Null when the activity is started without the login extra; the prefs written on an
		 // earlier start are then used.
		 loginInfo = (Settings2)getIntent().getSerializableExtra("login");
		 if (loginInfo != null) {
			  SharedPreferences.Editor ed =
					  PreferenceManager.getDefaultSharedPreferences(
								 this.getApplicationContext()).edit();
			  ed.putInt("password_change_reason", loginInfo.passwordChangeReason);
			  ed.putString("password_policy_description", loginInfo.passwordPolicyDescription);
			  ed.commit();
		 }

        cardBackground = (CardView)this.findViewById(R.id._039backGround);
		 changeReasonText = (TextView) this.findViewById(R.id.passwordChangeReasonText);
		 policyDescriptionText = (TextView) this.findViewById(R.id.passwordPolicyDescriptionText);
		 newPasswordInput = (EditText) this.findViewById(R.id.newPasswordEditText);
		 newPasswordConfirmInput = (EditText) this.findViewById(R.id.newPasswordConfirmEditText);
		 submitText = (TextView) this.findViewById(R.id.loginAndChangePasswordText);

		 SharedPreferences pref =
				 PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		 // The stored int is cast to byte; a missing key gives -1, which falls to the default case
		 // and clears the text, while a stored 2 shows the expired message.
		 byte reason;
		 if (loginInfo != null) {
			  reason = loginInfo.passwordChangeReason;
		 } else {
			  reason = (byte) pref.getInt("password_change_reason", -1);
		 }

		 // 1: temporary password, 2: expired password
		 switch (reason) {
		 case 1:
			  changeReasonText.setText(getString(R.string.msg_reasonOfChangeTemporary));
			  break;
		 case 2:
			  changeReasonText.setText(getString(R.string.msg_reasonOfChangeExpired));
			  break;
		 default:
			  changeReasonText.setText("");
			  break;
		 }

		 pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		 // Uses the extra's description when present, else the stored one, else an empty string.
		 policyDescriptionText.setText(
				 loginInfo != null ? loginInfo.passwordPolicyDescription : pref.getString("password_policy_description", ""));

		 submitText.setOnClickListener(new PasswordSubmitListener(this));
	}

	/**
	 * Only shows a snackbar and returns nothing: equal non-empty values show nothing, different
	 * ones show the mismatch error, and an empty field is named in 「」 before the not-entered
	 * message, e.g. only confirm empty gives 「newPasswordConfirm label」 plus the error.
	 */
	public final void validatePasswords(String newPw, String confirm) {
		if (AppUtils.areNonEmpty(newPw, new String[] { confirm })) {
			if (!newPw.equals(confirm)) {
                AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.passwordUpdateRootLayout), getString(R.string.err_differentPassword)).show();
			}
		} else {
			 StringBuilder sb = new StringBuilder();
			 if (newPw.equals("")) {
				  sb.append("「").append(getString(R.string.newPassword)).append("」 ");
			 }
			 if (confirm.equals("")) {
				  sb.append("「").append(getString(R.string.newPasswordConfirm)).append("」");
			 }
			 sb.append(getString(R.string.err_isNotInputted));
			AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.passwordUpdateRootLayout), sb.toString()).show();
			}
	}

	public final JSONObject buildPasswordJson(String newPw, String confirm) {
		 JSONObject obj = new JSONObject();
		 // Each value is encrypted with AppUtils.encryptPassword before being put in the JSON.
		 String enNewPw = AppUtils.encryptPassword(newPw);
		 String enConfirm = AppUtils.encryptPassword(confirm);

		 try {
			  obj.put("password", enNewPw);
			  obj.put("confirm", enConfirm);
		 } catch (JSONException e) {
			  e.printStackTrace();
		 }

		 return obj;
	}


}
