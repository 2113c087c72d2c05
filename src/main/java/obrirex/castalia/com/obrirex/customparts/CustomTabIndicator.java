/*
 * Shows a row of point icons with a sliding indicator image over them, and recolors three tab
 * labels supplied by the caller, driven as a ViewPager page-change listener. setCount builds one
 * point per page. moveIndicator puts the indicator at the left edge of the current point plus the
 * scroll offset, and onPageSelected highlights the matching label. The scroll state stored by
 * onPageScrollStateChanged decides whether a selection snaps the indicator or leaves movement to
 * onPageScrolled. setTabViews must run before any page is selected, since the labels start null.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.common.ShapeType;
import app.parser.AppUtils;

import androidx.core.content.ContextCompat;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CustomTabIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {

    public LinearLayout tabContainer;
    public ImageView indicatorView;
    /**
     * Last position given to moveIndicator. onLayout applies it again when the bounds change,
     * because child left edges are only known after layout.
     */
    public int selectedPosition;
    public int tabCount;
    public int selectedColor;
    public int unselectedColor;
    public TextView firstTab;
    public TextView secondTab;
    public TextView thirdTab;
    public int scrollState = 0;
    public int tabIconRes;

    public CustomTabIndicator(Context context) {
        this(context, null);
    }

    /**
     * Selected labels get selectedColor at full opacity and deselected ones get unselectedColor at
     * half opacity. After settingTabColor both colors are equal, so only the alpha tells the tabs
     * apart.
     */
    public final void selectTab(TextView textView) {
        textView.setTextColor(selectedColor);
        textView.setAlpha(1f);
    }

    public final void deselectTab(TextView textView) {
        textView.setTextColor(unselectedColor);
        textView.setAlpha(0.5f);
    }

    @Override
    public void onPageSelected(int i) {
        // only jump the indicator when no scroll is in progress
        if (scrollState == 0) {
            moveIndicator(i, 0f);
        }
        // Positions outside 0 to 2 change no label colors.
        switch (i) {
            case 0:
                selectTab(firstTab);
                deselectTab(secondTab);
                deselectTab(thirdTab);
                break;
            case 1:
                deselectTab(firstTab);
                selectTab(secondTab);
                deselectTab(thirdTab);
                break;
            case 2:
                deselectTab(firstTab);
                deselectTab(secondTab);
                selectTab(thirdTab);
                break;
        }
    }

    public void setTabIconRes(int iconRes) {
        tabIconRes = iconRes;
    }

    public CustomTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        tabContainer = new LinearLayout(context);
        LayoutParams tabContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tabContainer.setLayoutParams(tabContainerParams);
        tabContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);

        indicatorView = new ImageView(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorView.setLayoutParams(indicatorParams);
        addView(indicatorView);

        setTabIconRes(R.drawable.bar_indicator_normal);
        selectedColor = ContextCompat.getColor(context, R.color.actionBarTextColor);
        unselectedColor = ContextCompat.getColor(context, R.color.actionBarDisabledTextColor);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Stored so onPageSelected can tell whether a scroll is in progress. 0 means none.
        scrollState = i;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        moveIndicator(i, v);
    }

    /**
     * Example: if the point at position 1 has left 48 and width 48, an offset of 0.5 puts the
     * indicator at x = 48 + 24 = 72. The position must be a valid child index of tabContainer, so
     * onLayout and setCurrentPosition check the range before calling.
     */
    public void moveIndicator(int position, float offset) {
        this.selectedPosition = position;
        View pointView = tabContainer.getChildAt(position);
        int base = pointView.getLeft();
        int actual = (int) (base + pointView.getWidth() * offset);

        int sdkVersion = Build.VERSION.SDK_INT;
        indicatorView.setX(actual);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // changed is true only when the bounds changed, so the indicator is placed again after a
        // resize rather than on every layout pass.
        if (selectedPosition >= 0 && selectedPosition < tabCount && changed) {
            moveIndicator(selectedPosition, 0f);
        }

    }

    public void setTabViews(TextView first, TextView second, TextView third) {
        firstTab = first;
        secondTab = second;
        thirdTab = third;

        deselectTab(secondTab);
        deselectTab(thirdTab);
    }

    public void setCount(int count) {
        tabCount = count;
        tabContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            point.setImageResource(tabIconRes);
            tabContainer.addView(point);
        }
        // Passing -1 resets to position 0 when there is at least one point. With zero points
        // nothing is moved.
        setCurrentPosition(-1);
    }

    /**
     * Clamps to the range 0 to tabCount-1. With tabCount 3, pos 5 becomes 2 and pos -1 becomes 0.
     * With tabCount 0, pos ends as -1 and the indicator is not moved.
     */
    public void setCurrentPosition(int pos) {
        if (pos >= tabCount) {
            pos = tabCount - 1;
        }
        if (pos < 0) {
            pos = tabCount > 0 ? 0 : -1;
        }

        if (pos >= 0 && pos < tabCount) {
            moveIndicator(pos, 0f);

        }
    }

    /**
     * Both label colors become the same value, and the indicator image becomes a 48 by 6 rectangle
     * in that color.
     */
    public void settingTabColor(int color) {
        selectedColor = color;
        unselectedColor = color;

        GradientDrawable drawable = AppUtils.createSizedShape(ShapeType.RECTANGLE, 48, 6, color, getResources());
        indicatorView.setImageDrawable(drawable);
    }
}
