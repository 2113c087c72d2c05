/*
 * Tutorial overlay that inflates a pager, a page indicator and a dismiss text into itself.
 * setAdapter connects the pager to the indicator: it sizes the indicator from the adapter's page
 * count and moves the checked dot on each page change. The dismiss text switches to "start" on the
 * last page and back to "skip" when the user leaves it. Callers supply the dismiss action through
 * setOnClickDismissText.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class TutorialShowcase extends RelativeLayout {
    public ViewPager pager;
    public ViewPagerIndicator indicator;
    public TextView dismissText;

    public TutorialShowcase(Context context) {
        this(context, null);
    }

    public TutorialShowcase(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views here, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.cp__tutorial_showcase, this);

        pager = (ViewPager)findViewById(R.id.pager);
        indicator = (ViewPagerIndicator)findViewById(R.id.indicator);
        dismissText = (TextView)findViewById(R.id.dismissText);

        pager.setOffscreenPageLimit(0);
    }

    /**
     * The indicator is sized from adapter.getCount() only here, so later changes to the page count
     * are not shown. Each call registers a further page listener, and earlier ones stay attached.
     */
    public void setAdapter(final PagerAdapter adapter) {
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPosition(position);
                String currentState = dismissText.getText().toString();
                // Only a text of "start" is reverted, so the layout's own text is kept until the
                // last page is reached. Example with 3 pages: selecting page 2 shows "start", and
                // going back to page 1 shows "skip".
                if (position == adapter.getCount() - 1) {
                    dismissText.setText("start");
                } else if (currentState.equals("start")) {
                    dismissText.setText("skip");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator.setCount(adapter.getCount());
    }

    public void setOnClickDismissText(View.OnClickListener listener) {
        dismissText.setOnClickListener(listener);
    }

    public ViewPager getContainer() {
        return pager;
    }
}
