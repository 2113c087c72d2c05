/*
 * Posts a ScreenMode event on the shared AppBus.bus when onDone fires: mode 0, as in the
 * FULLSCREEN constant, posts FULLSCREEN, and mode 1 posts NOT_FULLSCREEN.
 */
package unnamed;

import app.common.OnDoneListener;

import app.event.AppBus;
import app.event.ScreenMode;

public final class FullscreenToggle implements OnDoneListener {
    public static final FullscreenToggle FULLSCREEN = new FullscreenToggle(0);
    public static final FullscreenToggle NOT_FULLSCREEN = new FullscreenToggle(1);

    public final int mode;
    public FullscreenToggle(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onDone() {
        switch(mode) {
            case 0:
                AppBus.bus.post(ScreenMode.FULLSCREEN);
                return;
            case 1:
                AppBus.bus.post(ScreenMode.NOT_FULLSCREEN);
                return;
        }
        // Modes other than 0 or 1 throw NullPointerException.
        throw null;
    }
}
