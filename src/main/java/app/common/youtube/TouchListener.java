package app.common.youtube;

import android.view.MotionEvent;
import android.view.View;

public class TouchListener  implements View.OnTouchListener {
    public final YoutubePlayerController controller;

    public TouchListener(YoutubePlayerController controller) {
        this.controller = controller;
    }


    /**
     * Every action of a gesture lands here, so the store is opened only when the touch is released.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            controller.openYoutubeInMarket();
        }
        return true;        // the touch is consumed here
    }
}
