/*
 * Completion callback that stops the owner's running slide animation, unless a dismiss has already
 * begun.
 */
package app.swipe;

import app.common.OnDoneListener;

public class CancelAction implements OnDoneListener {
    public final SwipeDismisser owner;

    public CancelAction(SwipeDismisser swipeDismisser) {
        this.owner = swipeDismisser;
    }

    @Override
    public void onDone() {

        owner.cancelSlide();
    }
}
