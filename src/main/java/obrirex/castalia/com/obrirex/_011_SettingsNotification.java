/*
 * Runs the push notification settings screen. onCreate seeds a PushSettings from
 * SharedPreferences, shows the stored remind time and starts a load request whose reply goes
 * through handleResponse. Each toggle row disables itself, flips its field and calls saveSettings,
 * which posts the whole settings object. A 200 or 201 reply is parsed, written back to
 * preferences, and used to redraw icons and re-enable rows; other replies show errors. The remind
 * time row opens a TimePicker dialog that rounds to 15-minute steps before saving. The static
 * appContext and currentActivity are set in onCreate and must be in place before any save or
 * dialog.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.api.loaders.DeviceNoticeSettingsTask;
import app.config.error.ConnectionFailedException;
import app.theme.ThemeColors;
import app.courses.model.PushSettings;
import app.parser.AppUtils;
import app.parser.PushSettingsParser;

import obrirex.castalia.com.obrirex.customparts.G3TabActionBar;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONException;
import org.json.JSONObject;

/** 通知設定画面です。
 *
 */
public class _011_SettingsNotification extends AppCompatActivity {

	/** デバイストークン通知設定APIの非同期処理 */
    public DeviceNoticeSettingsTask deviceNoticeTask;
	/** アプリ共通コンテキスト */
    public static Context appContext;
	/** 自分の設定 */
    public PushSettings settings;
    public LinearLayout commentLayout;
    public ImageButton commentButton;
    public LinearLayout reviewLayout;
    public ImageButton reviewButton;
    public LinearLayout remindLayout;
    public ImageButton remindButton;
    public LinearLayout remindTimeLayout;
    public TextView remindTimeText;
	/** アクションバー */
    public G3TabActionBar tabActionBar;

	/** 時間変更でmovePickerしてchangedされてしまうのを抑制 */
	public boolean timeAdjusting = false;

	/**
	 * Owner of the remind time dialog. onDestroy clears it only while it still points at the
	 * instance being destroyed, so an older instance's teardown cannot null out a newer one.
	 */
	public static Activity currentActivity;

	/**
	 * getMinute exists from API 23 (M); earlier releases only have getCurrentMinute.
	 */
	public final int getPickerMinute(TimePicker p) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return p.getMinute();
		} else {
			return p.getCurrentMinute();
		}
	}

	@Override
	public void finish() {
		super.finish();

		//右スライド
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 設定を変更した結果をパブリッシュ＆反映します。
	 */
	public final void saveSettings() {
		// Every field is sent on each save, not just the one that changed, so the server receives
		// the whole current state.
		JSONObject params = new JSONObject();
		try {
			params.put("device_token", settings.deviceToken);
			params.put("device_type", 2);		// android
			params.put("lang", settings.lang);
			params.put("push_is_allow_push", settings.allowPush);
			params.put("push_is_allow_comment", settings.allowComment);
			params.put("push_is_allow_review", settings.allowReview);
			params.put("push_is_allow_study_remind", settings.allowStudyRemind);
			params.put("study_remind_push_time", settings.studyRemindTime);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// A newer save cancels the request still in flight, so the latest request is the one whose
		// reply drives the screen.
		if (deviceNoticeTask != null) {
			deviceNoticeTask.cancel(true);
		}
		// The save passes true and these params, while the initial load in onCreate passes false
		// and null.
		deviceNoticeTask = new DeviceNoticeSettingsTask(this, true, params, null) {
			@Override
			public void onPostExecute(JSONObject jsonObject) {
				int state = getState();
				switch (state) {
					case 200:
					case 201:
						// handleResponse is only reached for 200 and 201 here; the other codes are
						// handled inline below.
						handleResponse(jsonObject, getState());
						break;
					case 401:
						// A 401 restarts from home with the account-unavailable message, unless
						// the application already has a pending URL flagged.
						if (((G3Application)getApplication()).isPendingUrlSet() == false) {
							String message = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
							AppUtils.restartHome(_011_SettingsNotification.this, message);
						}
						break;

					case 503:
						AppUtils.showMaintenanceSnackbar((ViewGroup) findViewById(R.id.g3CustomActionBarActivityLayout)).show();
						break;

					default:
						// Only this branch re-enables the rows. After a 401 or 503 the disabled
						// row stays disabled.
						AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.g3CustomActionBarActivityLayout), getString(R.string.err_settingsNotifySetError)).show();
						commentLayout.setEnabled(true);
						commentButton.setEnabled(true);
						reviewLayout.setEnabled(true);
						reviewButton.setEnabled(true);
						remindLayout.setEnabled(true);
						remindButton.setEnabled(true);
						remindTimeLayout.setEnabled(true);
						// The values changed for this save go back to the last saved ones (the
						// icons still show them), so that a retry sends the change again.
						SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(appContext);
						// The defaults match those used in onCreate. deviceToken, lang and
						// allowPush are not touched here because no control on this screen changes
						// them.
						settings.allowComment = saved.getBoolean("push_is_allow_comment", true);
						settings.allowReview = saved.getBoolean("push_is_allow_review", true);
						settings.allowStudyRemind = saved.getBoolean("push_is_allow_study_remind", true);
						settings.studyRemindTime = saved.getString("study_remind_push_time", "6:00");
						break;
				}


			}
		};

		deviceNoticeTask.execute();
	}

	/**
	 * setMinute exists from API 23; older releases use setCurrentMinute.
	 */
	public final void setPickerMinute(TimePicker p, int minute) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			p.setMinute(minute);
		} else {
			p.setCurrentMinute(minute);
		}
	}

	/**
	 * 通知のトグル画像を状態に合わせた画像に変更します。
	 */
	public final void setToggleImage(ImageButton button, Boolean b) {
		if (b) {
			button.setImageResource(R.drawable.ic_push_on);
		} else {
			button.setImageResource(R.drawable.ic_push_off);
		}
	}

	/**
	 * 各ボタンのリスナーです。
	 */
	public View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 押下中はdisableにして処理する
			commentLayout.setEnabled(false);
			commentButton.setEnabled(false);

			// The flip happens before saveSettings, so the request carries the new value.
			settings.allowComment = !settings.allowComment;
			saveSettings();
		}
	};
	public View.OnClickListener reviewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reviewLayout.setEnabled(false);
			reviewButton.setEnabled(false);

			settings.allowReview = !settings.allowReview;
			saveSettings();
		}
	};
	public View.OnClickListener remindClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			remindLayout.setEnabled(false);
			remindButton.setEnabled(false);

			settings.allowStudyRemind = !settings.allowStudyRemind;
			saveSettings();
		}
	};
	public View.OnClickListener remindTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 押下中はdisableにして処理する
			remindTimeLayout.setEnabled(false);

			// The dialog and picker are built on the static currentActivity, which onCreate sets
			// to this instance.
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
			alertDialogBuilder.setTitle(getString(R.string.settingsNotifyTimeTitle));
			final TimePicker picker = new TimePicker(currentActivity);
			picker.setIs24HourView(true);

			// 設定ファイルの時間で現在の時間を設定
			String [] remindTimeSplit = settings.studyRemindTime.split(":", 0);
			int hour = Integer.parseInt(remindTimeSplit[0]);
			int minute = Integer.parseInt(remindTimeSplit[1]);
			setPickerHour(picker, hour);
			setPickerMinute(picker, minute);

			// Before Lollipop the picker can land on any minute, so this listener snaps it while
			// the user scrolls.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				//15分刻みに丸めるリスナー追加
				picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hour, int minute) {
						if (timeAdjusting) {
							return;
						}

						//15分刻みに丸める（端数が7分以下なら次の15分へ進め、それ以外は戻す）
						int min = minute % 15;
						// Set before any setter call so the callbacks those setters trigger are
						// ignored.
						timeAdjusting = true;
						if (min != 0) {
							if (min <= 7) {
								minute = minute + (15 - min);
								setPickerMinute(view, minute);
								if (minute == 60) {
									setPickerHour(view, hour + 1);
								}
							} else {
								min = minute - min;
								setPickerMinute(view, min);
							}
						}
						timeAdjusting = false;
					}
				});
			}
			// ピッカーの子ビューにフォーカスさせない
			picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
			alertDialogBuilder.setView(picker);
			// OK押下で変更通知
			alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int hour = getPickerHour(picker);
					int minute = getPickerMinute(picker);

					// 変更したものが15分単位か確認（表記揺れ、古い端末対応）
					int min = minute % 15;
					if (min != 0) {
						if (min > 7) {
							minute = minute + (15 - min);
						} else {
							minute = minute - min;
						}
					}
					// 60分に繰り上がった場合は時を進める
					if (minute == 60) {
						minute = 0;
						hour = (hour + 1) % 24;
					}
					// The format resource must produce "hour:minute" text, because the split above
					// parses this value the next time the dialog opens.
					settings.studyRemindTime = getString(R.string.settingsNotifyTimeFormat, hour, minute);
					saveSettings();
				}
			});
			// キャンセルで再度押下可能にする
			alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel, back and outside touch re-enable the row here; OK leaves that
					// to the save response.
					remindTimeLayout.setEnabled(true);
				}
			});
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					remindTimeLayout.setEnabled(true);
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	};

	/**
	 * 通知設定のレスポンス処理
	 */
	public final void handleResponse(JSONObject jsonObject, int state) {
		// Serves both the initial load from onCreate and the 200 or 201 replies to saves.
		switch (state) {
			case 200:
			case 201:
				// When parsing yields null, only the get-error snackbar shows: settings keep their
				// local values and the rows stay as they were.
				PushSettings parsed = PushSettingsParser.parseSettings(jsonObject);
				if (parsed != null) {
					// The parsed server copy replaces the local object, so later saves send what
					// the server returned.
					settings = parsed;
					// sharedPrefにも設定を保存しておく
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("device_token", settings.deviceToken);
					editor.putString("lang", settings.lang);
					editor.putBoolean("push_is_allow_push", settings.allowPush);
					editor.putBoolean("push_is_allow_comment", settings.allowComment);
					editor.putBoolean("push_is_allow_review", settings.allowReview);
					editor.putBoolean("push_is_allow_study_remind", settings.allowStudyRemind);
					editor.putString("study_remind_push_time", settings.studyRemindTime);
					// commit writes synchronously. These stored values are what the save error
					// path reads back when it reverts a failed change.
					editor.commit();
					setToggleImage(commentButton, settings.allowComment);
					setToggleImage(reviewButton, settings.allowReview);
					setToggleImage(remindButton, settings.allowStudyRemind);
					// The remind time background colour is not updated here; only onCreate sets
					// it.
					remindTimeText.setText(getString(R.string.settingsNotifyRemindTime, settings.studyRemindTime));
					commentLayout.setEnabled(true);
					commentButton.setEnabled(true);
					reviewLayout.setEnabled(true);
					reviewButton.setEnabled(true);
					remindLayout.setEnabled(true);
					remindButton.setEnabled(true);
					remindTimeLayout.setEnabled(true);
				} else {
					AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.g3CustomActionBarActivityLayout), getString(R.string.err_settingsNotifyGetError)).show();
				}
				break;

			case 401:
				if (((G3Application)getApplication()).isPendingUrlSet() == false) {
					String message = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
					AppUtils.restartHome(_011_SettingsNotification.this, message);
				}
				break;

			case 503:
				AppUtils.showMaintenanceSnackbar((ViewGroup) findViewById(R.id.g3CustomActionBarActivityLayout)).show();
				break;

			default:
				// The exception is thrown and caught at once only to build its message for the
				// snackbar.
				try {
					throw new ConnectionFailedException(getApplicationContext(), state);
				} catch (ConnectionFailedException exception) {
					AppUtils.makeThemedSnackbar((ViewGroup) findViewById(R.id.g3CustomActionBarActivityLayout), exception.message).show();
				}
				break;
		}
	}

	public final int getPickerHour(TimePicker p) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return p.getHour();
		} else {
			return p.getCurrentHour();
		}
	}

	public final void setPickerHour(TimePicker p, int value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			p.setHour(value);
		} else {
			p.setCurrentHour(value);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act__011_settings_notification);

		View view = findViewById(R.id.g3CustomActionBarActivityLayout);
		// The action bar is a fragment found through the platform FragmentManager, not the support
		// one.
		tabActionBar = (G3TabActionBar) getFragmentManager().findFragmentById(R.id.g3NoTabActionbar);
		LinearLayout container = (LinearLayout) findViewById(R.id.SettingsArea);
    	commentLayout = (LinearLayout)findViewById(R.id.linearLayoutNotifyComment);
    	commentButton = (ImageButton)findViewById(R.id.notifyCommentImageButton);
    	reviewLayout = (LinearLayout)findViewById(R.id.linearLayoutNotifyReview);
    	reviewButton = (ImageButton)findViewById(R.id.notifyReviewImageButton);
    	remindLayout = (LinearLayout)findViewById(R.id.linearLayoutNotifyRemind);
    	remindButton = (ImageButton)findViewById(R.id.notifyRemindImageButton);
    	remindTimeLayout = (LinearLayout)findViewById(R.id.linearLayoutNotifyRemindTime);
    	remindTimeText = (TextView)findViewById(R.id.notifyRemindTime);

		// Must be set before any row is tapped, since the remind time dialog is built on it.
		currentActivity = this;
		_011_SettingsNotification.appContext = getApplicationContext();

		Resources r = getResources();


		tabActionBar.setLeftArrowListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// アクティビティを閉じる
				finish();
			}
		});
		tabActionBar.hideSearchIcon();
		tabActionBar.hideTitle();

		// プリファレンスから現在の設定を読み込む
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		int playerId = prefs.getInt("player_id", -1);
		String apiToken = prefs.getString("api_token", null);
		settings = new PushSettings();

		// The device locale's language is used for lang only when no value has been stored.
		String deviceLanguage = appContext.getResources().getConfiguration().locale.getLanguage();
		settings.deviceToken = prefs.getString("device_token", null);
		settings.lang = prefs.getString("lang", deviceLanguage);
		settings.allowPush = prefs.getBoolean("push_is_allow_push", true);
		settings.allowComment = prefs.getBoolean("push_is_allow_comment", true);
		settings.allowReview = prefs.getBoolean("push_is_allow_review", true);
		settings.allowStudyRemind = prefs.getBoolean("push_is_allow_study_remind", true);
		// This "6:00" default must stay in "hour:minute" form, because the remind time dialog
		// splits and parses it.
		settings.studyRemindTime = prefs.getString("study_remind_push_time", "6:00");
		remindTimeText.setText(getString(R.string.settingsNotifyRemindTime, settings.studyRemindTime));

		// 設定を更新
		new DeviceNoticeSettingsTask(this, false, null, null) {
			@Override
			public void onPostExecute(JSONObject jsonObject) {
				handleResponse(jsonObject, getState());
			}
		}.execute();
		commentLayout.setOnClickListener(commentClickListener);
		commentButton.setOnClickListener(commentClickListener);
		reviewLayout.setOnClickListener(reviewClickListener);
		reviewButton.setOnClickListener(reviewClickListener);
		remindLayout.setOnClickListener(remindClickListener);
		remindButton.setOnClickListener(remindClickListener);
		remindTimeLayout.setOnClickListener(remindTimeClickListener);

		// テーマに合わせた色に変更する
		ThemeColors themeColors = new ThemeColors(getApplicationContext());

		int remindTimeBackgroundColor;
		// The colour is chosen once from the locally stored allowStudyRemind value; toggling the
		// reminder later does not change it.
		if (settings.allowStudyRemind) {
			remindTimeBackgroundColor = themeColors.mainColor();
		} else {
			remindTimeBackgroundColor = ContextCompat.getColor(appContext, R.color.gray2);
		}
		remindTimeLayout.setBackgroundColor(remindTimeBackgroundColor);
	}
}
