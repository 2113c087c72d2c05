package app.swipe;

import touch.view.SwipeView;

/**
 * Holds the owner and the swiped view. The interface declares no methods.
 */
public class DragListener implements SwipeDismisser.DragEvents {
    public final SwipeDismisser owner;
    public final SwipeView model;

    public DragListener(SwipeDismisser swipeDismisser, SwipeView view) {
        this.owner = swipeDismisser;
        this.model = view;
    }
}
