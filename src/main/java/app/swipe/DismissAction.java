/*
 * Completion callback that starts the owner's fade-out dismiss, which does nothing while the owner
 * has no slide animator.
 */
package app.swipe;

import app.common.OnDoneListener;

public class DismissAction implements OnDoneListener {
    public final SwipeDismisser owner;

    public DismissAction(SwipeDismisser swipeDismisser) {
        this.owner = swipeDismisser;
    }

    @Override
    public void onDone() {

        owner.animateDismiss();
    }
}
