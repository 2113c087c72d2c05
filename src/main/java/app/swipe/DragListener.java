package app.swipe;

import touch.view.SwipeView;

/**
 * Fades the overlay as the unzoomed image is dragged away, dismissing it past the distance
 * (SwipeDismisser.updateAlpha). Once zoomed (state 2) a drag only pans.
 */
public class DragListener implements SwipeDismisser.DragEvents {
    public final SwipeDismisser owner;
    public final SwipeView model;

    public DragListener(SwipeDismisser swipeDismisser, SwipeView view) {
        this.owner = swipeDismisser;
        this.model = view;
    }

    @Override
    public void onDrag() {
        if (owner.state == 1) {
            owner.updateAlpha(model);
        }
    }
}
