package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import obrirex.castalia.com.obrirex.customparts.HoldableViewPager;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Pager of my page. While the cleared-card graph point is touched, a drag stays with the graph
 * and does not turn the page.
 */
public class MyPageViewPager extends HoldableViewPager {

    public MyPageViewPager(Context context) {
        this(context, null);
    }

    public MyPageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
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
