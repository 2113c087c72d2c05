/*
 * Runs only in state 1 and only when no dismiss is underway. It first stops any running slide,
 * then replaces the owner's slide animator with a new 600 ms one that takes the content's
 * translationY from its current Y to 0 and its alpha to 1. It then replaces the fade animator the
 * same way for the image's alpha.
 */
package app.swipe;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

import app.common.OnDoneListener;
import app.study.nav.log.LogUtils;

/**
 * Animates the content and image back to the center and to full alpha.
 */
public class RestoreAction implements OnDoneListener {
    public final SwipeDismisser owner;

    public RestoreAction(SwipeDismisser swipeDismisser) {
        this.owner = swipeDismisser;
    }

    @Override
    public void onDone() {

        // Any state other than 1 leaves both views where they are.
        if (owner.state != 1) {
            return;
        }

        owner.cancelSlide();

        // Read after the slide is cancelled, so the new animation starts from where the drag left
        // the view.
        float oldY = owner.content.getY();

        if (owner.slideAnimator == null) {
            return;
        }
        if (!owner.dismissing) {
            LogUtils.log("animateBackCenterY", "objectAnimator set");
            owner.slideAnimator.cancel();
            owner.slideAnimator.setDuration(600L);
            PropertyValuesHolder slideX = PropertyValuesHolder.ofFloat("translationY", oldY, 0f);

            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", owner.content.getAlpha(), 1f);

            owner.slideAnimator = ObjectAnimator.ofPropertyValuesHolder(owner.content, slideX, alpha);

            owner.slideAnimator.start();

            // With no fade animator, the content is restored but the image keeps its faded alpha.
            if (owner.fadeAnimator == null) {
                return;
            }

            owner.fadeAnimator.cancel();
            owner.fadeAnimator.setDuration(600L);
            PropertyValuesHolder fadeValue = PropertyValuesHolder.ofFloat("alpha", owner.imageView.getAlpha(), 1f);

            owner.fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(owner.imageView, fadeValue);

            owner.fadeAnimator.start();
        }
    }
}
