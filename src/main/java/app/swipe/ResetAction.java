/*
 * Completion callback that moves the owner to state 2, calling resetState then restoreState on the
 * content only on that change, and always puts the content back at x 0, y 0.
 */
package app.swipe;

import app.common.OnDoneListener;

public class ResetAction implements OnDoneListener {
    public final SwipeDismisser owner;

    public ResetAction(SwipeDismisser swipeDismisser) {
        this.owner = swipeDismisser;
    }

    @Override
    public void onDone() {

        if (owner.state != 2) {
            owner.state = 2;
            owner.content.resetState();
            owner.content.restoreState();
        }
        owner.content.setX(0f);
        owner.content.setY(0f);
    }
}
