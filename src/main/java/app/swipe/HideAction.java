/*
 * Completion callback that hides both of the owner's views and removes them from the activity as
 * floating views.
 */
package app.swipe;

import app.common.OnDoneListener;

public class HideAction implements OnDoneListener {
    public final SwipeDismisser owner;

    public HideAction(SwipeDismisser swipeDismisser) {
        this.owner = swipeDismisser;
    }

    @Override
    public void onDone() {

        SwipeDismisser.hide(owner);
    }
}
