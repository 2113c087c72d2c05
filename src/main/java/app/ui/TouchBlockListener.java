/*
 * Consumes every touch on the view it is attached to, so the view's own touch handling never sees
 * the events; the owner argument is not used.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import obrirex.castalia.com.obrirex.customparts.G3VideoPlayer;

public class TouchBlockListener implements View.OnTouchListener {

    public TouchBlockListener(G3VideoPlayer owner) {
    }

    public boolean onTouch(View v, MotionEvent event) {
        // タッチイベントを消費してブロックする
        return true;
    }
}
