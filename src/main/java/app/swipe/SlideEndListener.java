/*
 * Listener that animateDismiss passes with the content's fade-out; when that animation ends, it
 * hides and detaches both owner views.
 */
package app.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SlideEndListener extends AnimatorListenerAdapter {
    public final SwipeDismisser owner;

    public SlideEndListener(SwipeDismisser swipeDismisser) {
        this.owner = swipeDismisser;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        SwipeDismisser.hide(owner);
    }
}
