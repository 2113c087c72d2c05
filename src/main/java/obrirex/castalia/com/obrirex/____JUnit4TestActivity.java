/*
 * Test activity whose layout is built in code: a LinearLayout holding one TextView with fixed text
 * at size 100, with no XML layout.
 */
package obrirex.castalia.com.obrirex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ____JUnit4TestActivity extends Activity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		TextView txt = new TextView(this);
		txt.setText("テストアクティビティ！");
		txt.setTextSize(100);
		layout.addView(txt);
	}
}
