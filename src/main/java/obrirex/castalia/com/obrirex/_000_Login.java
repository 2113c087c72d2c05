/*
 * Runs the login screen. onCreate inflates the layout, reads the "is_required_get_device_token"
 * extra, binds the input and link views, and hands click handling to LoginButtonClickListener and
 * PasswordForgetClickListener, which receive this activity. Those listeners can use
 * createLoginParams to build the request body, onInvalidInput to report empty fields, and
 * joinValues or getErrorMessage to flatten error fields. The static completeLogin then logs the
 * event, signals dismissHandler, and replaces this screen with the password update, mail
 * verification or home screen. A global layout listener shows a pending message held by
 * G3Application once, then clears its flag.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.home.LoginButtonClickListener;
import app.home.PasswordForgetClickListener;
import app.study.nav.event.EventLogger;
import app.study.nav.event.ScreenName;
import app.study.nav.event.UserAction;
import app.courses.model.Settings2;
import app.parser.AppUtils;
import app.ui.ProgressDialog;

import mn.bagshiintuslah800.bagshiin_tuslah.BuildConfig;
import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン画面
 *
 */
public class _000_Login extends Activity {
	/** ログイン時のハンドラー */
	public Handler dismissHandler;
    public  EditText goocusIdInput;
    public  EditText passwordInput;
    public  TextView forgetPasswordText;
    public  TextView loginText;
	public ProgressDialog progressDialog;
	/**
	 * Taken from the intent extra "is_required_get_device_token", which defaults to true when
	 * absent.
	 */
	public boolean isRequireDeviceToken;

	/**
	 * Static entry point that only delegates to joinValues on the given activity.
	 */
	public static String getErrorMessage(_000_Login login, JSONObject obj, String name) {
		return login.joinValues(obj, name);
	}

	/**
	 * Turns one error field into a single string. An array value is joined with commas, skipping
	 * empty entries, so ["a","","b"] gives "a,b". A plain value is returned as optString gives it,
	 * which is "" when the key is absent.
	 */
	public final String joinValues(JSONObject obj, String name) {
		String values = "";
		JSONArray array = obj.optJSONArray(name);
		if (array == null) {
			values = obj.optString(name);
		} else {
			for (int i = 0; i < array.length(); i ++) {
				String value = array.optString(i);
				// Skipping empty entries keeps the result free of doubled or leading commas.
				if ("".equals(value)) {
					continue;
				}
				if (values.length() == 0) {
					values = value;
				} else {
					values = values + "," + value;
				}
			}
		}
		return values;
	}
	/**
	 * ログイン結果に応じて画面遷移します。
	 *
	 */
    public static void completeLogin(final _000_Login self, final Settings2 settings) {
		// The LOGIN to HOME event is logged before routing, even when the user is then sent to
		// password update or mail verification.
		EventLogger.INSTANCE.logEvent(
				self.getApplicationContext(),
				ScreenName.LOGIN.code,
				UserAction.LOGIN.code,
				ScreenName.HOME.code,
				0,
				0);
		// Sent first, so whatever listens on dismissHandler runs before any screen switch.
		self.dismissHandler.sendMessage(Message.obtain());

        //パスワード更新画面へ遷移
		if (settings.passwordChangeRequired) {
            Intent intent = new Intent(self.getApplicationContext(), _039_PasswordUpdate.class);
            intent.putExtra("login", settings);
            // Finishing before starting the next screen removes login from the back stack, so Back
            // from the next screen does not return here.
            self.finish();
            self.startActivity(intent);
		}
			//更新の必要なし　メール認証画面へ遷移
		else if (settings.emailSetRequired) {
            Intent intent = new Intent(self.getApplicationContext(), _040_MailAddressVerification.class);
            self.finish();
            self.startActivity(intent);
		}
			//メール認証の必要なし　ホーム画面へ遷移
		else {

	        // ソフトキーボードを非表示にする
	        InputMethodManager inputMethodManager = (InputMethodManager) self.getSystemService(INPUT_METHOD_SERVICE);
	        View view = self.getCurrentFocus();

	        // getCurrentFocus returns null when no view has focus, and then there is no window
	        // token to hide the keyboard with.
	        if (view != null) {
	              inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }

			Intent intent = new Intent(self.getApplicationContext(), G3HomeActivity.class);

            intent.putExtra("is_from_login", true);
            self.finish();
            self.startActivity(intent);
		}
	}

	/** ユーザ情報（POST分）からjsonを作成します。
	 * @param uid ユーザID
	 * @param password パスワード
	 * @return jsonデータ
	 */
	public final JSONObject createLoginParams(String uid, String password) {
		JSONObject jsonObject = new JSONObject();

		// Only the value returned by AppUtils.encryptPassword goes into the body; the raw password
		// is never put in the JSON.
		String encryptedPassword = AppUtils.encryptPassword(password);
		String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		try {
	    	jsonObject.put("username", uid);
			jsonObject.put("password", encryptedPassword);
			// This is the same device_type value that the notification settings request labels as
			// Android.
			jsonObject.put("device_type", 2);
			jsonObject.put("device_id", deviceID);
			jsonObject.put("app_name", getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/** 入力項目をチェックしてエラー表示を行います。
	 */
	public final void onInvalidInput(String uID, String password) {
		// Builds the message from the field labels that are empty, followed by the "not inputted"
		// text. The suffix is appended every time, so with both fields empty the result is loginId
		// + password + suffix.
		String errString = "";
		if (uID.equals("")) {
			errString += getString(R.string.loginId);
		}
		if (password.equals("")) {
			errString += getString(R.string.password);
		}
		errString += getString(R.string.err_isNotInputted);
		View v = findViewById(R.id.loginBackground);
		AppUtils.makeThemedSnackbar((ViewGroup)v, errString).show();
	}

	@Override
	public void onBackPressed() {
		// Back is logged as leaving from LOGIN to OUTSIDE before the default back handling
		// finishes the activity.
		EventLogger.INSTANCE.logEvent(
			getApplicationContext(),
			ScreenName.LOGIN.code,
			UserAction.BACK.code,
			ScreenName.OUTSIDE.code,
			0,
			0);
		super.onBackPressed();
	}
	@Override
	public void onCreate( final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    LayoutInflater inflater = LayoutInflater.from(this);
	    // The root is inflated by hand with no parent so the same view reference can take the
	    // layout listener below.
	    final View view = inflater.inflate(R.layout.act__000_login,null);
		setContentView(view);
		isRequireDeviceToken = getIntent().getBooleanExtra("is_required_get_device_token", true);
		// initViews must run before the listeners are attached below, since loginText and
		// forgetPasswordText are null until it runs.
		initViews();

		View v = findViewById(R.id.loginBackground);

        //メンテナンスの直接スナックバーを表示
        AppUtils.showMaintenanceSnackbar((ViewGroup)v);

		loginText.setOnClickListener(new LoginButtonClickListener(_000_Login.this));

		forgetPasswordText.setOnClickListener(new PasswordForgetClickListener(_000_Login.this));

		// Two flavours hide forgetPasswordTextMobie. "alc" hides forgetPasswordText and recolours
		// the background. Any other APP_LIST value leaves both links visible.
		switch (BuildConfig.APP_LIST) {
			case "bagshiinTuslah":
			case "bagshiinDentistryTuslah":
				findViewById(R.id.forgetPasswordTextMobie).setVisibility(View.GONE);
				break;
			case "alc":
				findViewById(R.id.forgetPasswordText).setVisibility(View.GONE);
				(findViewById(R.id.loginBackground)).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.alcColor));
				break;
		}



		// キーボードの表示にあわせて、通知が設定されていたら表示する
		view.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						G3Application application = (G3Application) getApplication();

						// onGlobalLayout fires on every layout pass, including when the keyboard
						// opens. Clearing the flag makes the pending message show once; a null
						// message just clears the flag.
						if (application.isPendingUrlSet()) {
							String pendingMessage = application.getPendingUrl();

							if (pendingMessage != null) {
								AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.loginBackground), pendingMessage).show();
							}

							application.setPendingUrlSet(false);
						}
					}
				});

	}

    public void initViews() {

    	goocusIdInput = (EditText) findViewById(R.id.goocusIdEditText);
    	passwordInput = (EditText) findViewById(R.id.passwordEditText);
 		forgetPasswordText = (TextView) findViewById(R.id.forgetPasswordText);
 		loginText = (TextView) findViewById(R.id.loginText);
    }
}
