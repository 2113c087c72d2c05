package touch.view;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import app.common.ImageLoader;
import app.common.OnDoneListener;
import app.parser.AppUtils;
import app.swipe.SwipeDismisser;

/**
 * Full-screen image of the card-text overlay. It loads its own image from the URL given to setUrl
 * (it is the callbacks of an {@link ImageLoader}), zooms with a pinch between the scale limits,
 * and follows a one-finger drag (it is the root view of its own window, so touches come in window
 * coordinates whatever its translation and scale); each gesture is reported to the handler set for it (the actions
 * of app.swipe), which fade, restore or dismiss the overlay.
 */
public class SwipeView extends ImageView implements LoaderManager.LoaderCallbacks<Object> {

    public float limitScaleMax = 1f;
    public float limitScaleMin = 1f;
    public float scale = 1f;
    public String url;
    /** True while a drag is under way; resetState clears it. */
    public boolean dragging = false;

    public OnDoneListener singleTapUpExecute;
    public OnDoneListener pinchExecute;
    public SwipeDismisser.DragEvents scrollExecute;
    public OnDoneListener downExecute;
    public OnDoneListener upExecute;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public SwipeView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (downExecute != null) downExecute.onDone();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (singleTapUpExecute != null) singleTapUpExecute.onDone();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A pinch in progress moves nothing. Unzoomed, the view only moves up or down;
                // zoomed, it pans both ways.
                if (scaleDetector.isInProgress()) return false;
                dragging = true;
                if (scale > 1f) setX(getX() - distanceX);
                setY(getY() - distanceY);
                if (scrollExecute != null) scrollExecute.onDrag();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(limitScaleMin, Math.min(limitScaleMax, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                if (pinchExecute != null) pinchExecute.onDone();
                return true;
            }
        });
    }

    public void setLimitScaleMax(float limitScaleMax) {
        this.limitScaleMax = limitScaleMax;
    }

    public void setLimitScaleMin(float limitScaleMin) {
        this.limitScaleMin = limitScaleMin;
    }

    /** Back to the unzoomed size. */
    public void initScale() {
        scale = 1f;
        setScaleX(scale);
        setScaleY(scale);
    }

    /** Back to the untranslated position. */
    public void initTranslation() {
        setTranslationX(0f);
        setTranslationY(0f);
    }

    /** Ends the drag in progress. */
    public void resetState() {
        dragging = false;
    }

    /** Undoes the fade a drag gave the view. */
    public void restoreState() {
        setAlpha(1f);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSingleTapUpExecute(OnDoneListener singleTapUpExecute) {
        this.singleTapUpExecute = singleTapUpExecute;
    }

    public void setPinchExecute(OnDoneListener pinchExecute) {
        this.pinchExecute = pinchExecute;
    }

    public void setScrollExecute(SwipeDismisser.DragEvents scrollExecute) {
        this.scrollExecute = scrollExecute;
    }

    public void setDownExecute(OnDoneListener downExecute) {
        this.downExecute = downExecute;
    }

    public void setUpExecute(OnDoneListener upExecute) {
        this.upExecute = upExecute;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (upExecute != null) upExecute.onDone();
        }
        return true;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new ImageLoader(getContext(), AppUtils.toUrl(url));
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (data instanceof Bitmap) {
            setImageBitmap((Bitmap) data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
