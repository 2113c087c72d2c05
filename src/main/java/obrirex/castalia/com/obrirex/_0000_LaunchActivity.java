/*
 * Entry screen run at launch: it builds and installs a Fabric instance with Crashlytics by hand,
 * loads sound settings, logs the Firebase token, then routes by the stored login preferences. A
 * stored player id or a non-empty api token counts as signed in; then the password change screen,
 * email verification, the hybrid PWA screen or a LaunchUserInfoTask is chosen, in that order.
 * Otherwise the Login screen opens, asked to fetch the device token.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import app.home.LaunchUserInfoTask;
import app.common.SoundPlayer;
import app.study.nav.log.LogUtils;

import obrirex.castalia.com.obrirex.hibrid.PWAActivity;

import io.fabric.sdk.android.DefaultLogger;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.InitializationCallback;
import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependencyPriorityBlockingQueue;
import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class _0000_LaunchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init Fabric
		DefaultLogger logger = new DefaultLogger();
		logger.logLevel = 2;
		Context context = getApplicationContext();
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
		Context appContext = context.getApplicationContext();
		Kit[] kits = {new Crashlytics()};
		int corePoolSize = PriorityThreadPoolExecutor.CORE_POOL_SIZE;
		int maxPoolSize = PriorityThreadPoolExecutor.MAXIMUM_POOL_SIZE;
		TimeUnit unit = TimeUnit.SECONDS;
		DependencyPriorityBlockingQueue queue = new DependencyPriorityBlockingQueue();
		PriorityThreadPoolExecutor.PriorityThreadFactory threadFactory = new PriorityThreadPoolExecutor.PriorityThreadFactory(10);
		// Idle threads beyond the core size are kept alive for one second.
		PriorityThreadPoolExecutor executor = new PriorityThreadPoolExecutor(corePoolSize, maxPoolSize, 1L, unit, queue, threadFactory);
		Handler handler = new Handler(Looper.getMainLooper());
		String packageName = appContext.getPackageName();
		InitializationCallback callback = InitializationCallback.EMPTY;
		Map map = Fabric.getKitMap(Arrays.asList(kits));
		IdManager idManager = new IdManager(appContext, packageName, null, map.values());
		// Fabric is assembled from the Crashlytics kit map, the priority executor, a main-thread
		// handler, the logger and an id manager, then installed as the process-wide instance.
		Fabric.setFabric(new Fabric(appContext, map, executor, handler, logger, false, callback, idManager));


		SoundPlayer.getInstance().loadSettings();

		LogUtils.INSTANCE.log("_0000_LaunchActivity", String.format("registerId=%s", FirebaseInstanceId.getInstance().getToken()));

		SharedPreferences preferences;
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		int playerId = preferences.getInt("player_id", -1);
		String apiToken = preferences.getString("api_token", "");
		boolean isEmailSetRequired = preferences.getBoolean("is_email_set_required", false);
		boolean isPasswordChangeRequired = preferences.getBoolean("password_change_required", false);
		// Either value alone is enough; for example player_id -1 with a non-empty token still
		// counts as signed in.
		if (playerId != -1 || !apiToken.isEmpty()) {

			// A required password change is checked first, ahead of email setup and the hybrid
			// engine flag.
			if (isPasswordChangeRequired) {
				Context applicationContext = getApplicationContext();
				Intent intent = new Intent(applicationContext, _039_PasswordUpdate.class);
				startActivity(intent);

				finish();
			} else if (isEmailSetRequired) {
				Context applicationContext = getApplicationContext();
				Intent intent = new Intent(applicationContext, _040_MailAddressVerification.class);
				startActivity(intent);

				finish();
			} else if (preferences.getBoolean("isHybridEngine", false)) {
				Context applicationContext = getApplicationContext();
				startActivity(PWAActivity.Companion.newIntent(applicationContext));
				finish();
			} else {
				// Only this branch does not finish the screen here; the task gets the player id,
				// token and preferences.
				new LaunchUserInfoTask(this, null, this, playerId, apiToken, preferences).execute(new Uri.Builder[0]);
			}
		} else {

			Context applicationContext = getApplicationContext();
			final Intent intent = new Intent(applicationContext, _000_Login.class);
			// The Login screen is told to get a device token.
			intent.putExtra("is_required_get_device_token", true);
			startActivity(intent);

			finish();
		}
	}

	/**
	 * Opens home, copying is_from_push from the launching intent (false if absent), then finishes.
	 */
	public final void startHomeActivity() {
		Context context = this.getApplicationContext();
		final Intent intent = new Intent(context, G3HomeActivity.class);
		intent.putExtra("is_from_push", getIntent().getBooleanExtra("is_from_push", false));
		startActivity(intent);

		finish();
	}
}
