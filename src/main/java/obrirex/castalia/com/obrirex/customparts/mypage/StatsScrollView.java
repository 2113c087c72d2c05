package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Scroll view of the stats page. While the cleared-card graph point is touched, a drag stays with
 * the graph and does not scroll.
 */
public class StatsScrollView extends ScrollView {

    public StatsScrollView(Context context) {
        this(context, null);
    }

    public StatsScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ClearedCardCountGraphPoint graphPoint = findViewById(R.id.graphPoint);
        if (graphPoint != null && graphPoint.isTouched()) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
