/*
 * Shows a single on/off row for sound effects. Tapping the row or its button asks SoundPlayer to
 * toggle sound and then redraws the icon from Prefs.isSoundOn. It uses the same on and off
 * drawables as the notification settings screen. onCreate draws the initial icon from the same
 * preference without toggling, and the back arrow finishes the screen with a slide to the right.
 */
package obrirex.castalia.com.obrirex;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.common.Prefs;
import app.common.SoundPlayer;

import obrirex.castalia.com.obrirex.customparts.G3TabActionBar;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/** 効果音設定画面
 *
 */
public class _011_SettingsSound extends AppCompatActivity {

	public G3TabActionBar tabActionBar;
    public LinearLayout soundLayout;
    public ImageButton soundButton;

	@Override
	public void finish() {
		super.finish();

		//右スライド
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	/**
	 * The layout and the button share this listener, so a tap on either toggles sound once.
	 */
	public View.OnClickListener soundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateSoundIcon();
		}
	};

	/**
	 * Toggles first and reads the preference afterwards, so the icon shows the new state. Reading
	 * before the toggle would show the old one.
	 */
	public final void updateSoundIcon() {
		// 効果音のオン/オフを切り替える
		SoundPlayer.getInstance().toggleSound();
		// アイコンを表示
		ImageButton button = soundButton;
		Boolean b = Prefs.isSoundOn();
		// 効果音はプリファレンスに入っているのでそこを参照
		if (b) {
			button.setImageResource(R.drawable.ic_push_on);
		} else {
			button.setImageResource(R.drawable.ic_push_off);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act__011_settings_sound);

		View view = findViewById(R.id.g3CustomActionBarActivityLayout);
		tabActionBar = (G3TabActionBar) getFragmentManager().findFragmentById(R.id.g3NoTabActionbar);
    	LinearLayout container = (LinearLayout)findViewById(R.id.SettingsArea);
    	soundLayout = (LinearLayout)findViewById(R.id.linearLayoutSoundOnoff);
    	soundButton = (ImageButton)findViewById(R.id.soundOnoffImageButton);

		Context appContext = getApplicationContext();

		tabActionBar.setLeftArrowListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// アクティビティを閉じる
				finish();
			}
		});
		tabActionBar.hideSearchIcon();
		tabActionBar.hideTitle();

		//アイコンを表示
		ImageButton button = soundButton;
		// Only reads the current state; onCreate never toggles sound.
		Boolean b = Prefs.isSoundOn();
		if (b) {
			button.setImageResource(R.drawable.ic_push_on);
		} else {
			button.setImageResource(R.drawable.ic_push_off);
		}

		// リスナーをつける
		soundLayout.setOnClickListener(soundClickListener);
		soundButton.setOnClickListener(soundClickListener);
	}

}
