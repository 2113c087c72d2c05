/*
 * Holds a dismisser reference for the empty ViewCallback interface.
 */
package app.swipe;

public class DragCallback implements SwipeDismisser.ViewCallback {
    public final SwipeDismisser owner;

    public DragCallback(SwipeDismisser swipeDismisser) {
        this.owner = swipeDismisser;
    }
}
