package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager Android support library class touch event blocker.
 * When the swipeHeld attribute is set to true, this viewpager
 * will block any attempts to swipe this viewpager. This will
 * still allow the views inside the viewpager to be tapped or scrolled.
 */
public class HoldableViewPager extends ViewPager {

    public boolean swipeHeld = false;

    public HoldableViewPager(Context context) {
        this(context, null);
    }

    public HoldableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false while held lets child views receive the touches instead of the pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeHeld) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While held, the pager ignores touches it receives itself, so no page drag starts.
        if (swipeHeld) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    public void setSwipeHold(boolean held) {
        this.swipeHeld = held;
    }
}
