/*
 * Row of radio buttons, one per pager page, where the checked button marks the current page.
 * setCount rebuilds the row and setCurrentPosition clamps the index into range.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ViewPagerIndicator extends RadioGroup {
    public int count;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count) {
        this.count = count;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setButtonDrawable(R.drawable.viewpager_indicator);
            addView(button);
        }
        // Passing -1 clamps to 0, so after a rebuild the first button is checked whenever count is
        // above zero.
        setCurrentPosition(-1);
    }

    /**
     * Example with count 3: 5 becomes 2 and -1 becomes 0. With count 0 the position becomes -1 and
     * nothing is checked. Checking a button lets the RadioGroup uncheck the one checked before.
     */
    public void setCurrentPosition(int position) {
        if (position >= count) {
            position = count - 1;
        }
        if (position < 0) {
            position = (count > 0) ? 0 : -1;
        }
        if (position >= 0 && position < count) {
            ((RadioButton)getChildAt(position)).setChecked(true);
        }
    }
}
