/*
 * Holds the state behind swipe-to-dismiss for a floating content view and its image. updateAlpha
 * fades both views in proportion to the vertical offset and calls animateDismiss once the offset
 * passes dismissDistance. animateDismiss passes each view and its animator to AppUtils.fadeOut,
 * and gives the content a SlideEndListener whose end callback runs hide. Once dismissing is set,
 * cancelSlide and RestoreAction leave the running animators alone.
 */
package app.swipe;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.LoaderManager;
import android.view.View;
import android.widget.ImageView;

import app.parser.AppUtils;
import touch.view.SwipeView;

public class SwipeDismisser {

    public static int loaderId = 1783492;
    public static float dismissDistance = 300;
    public int state = 1;
    public ObjectAnimator slideAnimator;
    public ObjectAnimator fadeAnimator;
    public Activity activity;
    public SwipeView content;
    public ImageView imageView;
    public LoaderManager loaderManager;

    public boolean dismissing = false;


    public final void updateAlpha(View view) {
        // absolute value
        float val = Math.abs(view.getY());

        // Example: y = -150 gives 1 - 150/300 = 0.5; past an offset of 300, the dismiss starts.
        float a = 1f - (val / dismissDistance);

        content.setAlpha(a);
        imageView.setAlpha(a);

        if (dismissDistance < val) {

            // Dismiss
            animateDismiss();
        }
    }


    public final void animateDismiss() {

        if (slideAnimator == null) {
            return;
        }

        // Set before the fades start, so a later cancelSlide or RestoreAction cannot cancel or
        // replace the dismiss animators.
        dismissing = true;

        AppUtils.fadeOut(content, slideAnimator, new SlideEndListener(this));
        AppUtils.fadeOut(imageView, fadeAnimator, null);

    }


    public static void hide(SwipeDismisser swipeDismisser) {

        swipeDismisser.content.setVisibility(View.GONE);

        AppUtils.removeFloatingView(swipeDismisser.activity, swipeDismisser.content);

        swipeDismisser.imageView.setVisibility(View.GONE);

        AppUtils.removeFloatingView(swipeDismisser.activity, swipeDismisser.imageView);

    }

    public final void cancelSlide() {

        if (slideAnimator == null) {

            return;
        }

        if (dismissing) {
            return;
        }

        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }


    public interface DismissListener {
    }

    public interface DragEvents {
        void onDrag();
    }

    public interface ViewCallback {
    }


}
