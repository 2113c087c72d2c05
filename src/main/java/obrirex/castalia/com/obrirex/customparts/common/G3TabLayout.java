/*
 * Extends the material TabLayout with an optional array of tab titles and special handling for a
 * second tab whose text matches the reviewList string. setupReviewTab sets right margins on the
 * tab strip's children and, when that match holds, installs a TabTitleView as the second tab's
 * custom view. applyCmsColors and setReviewListCount reach that same custom view through
 * getTabTitleView, so they change it only after setupReviewTab has run. Colors come from
 * ThemeColors built on the application context.
 */
package obrirex.castalia.com.obrirex.customparts.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.theme.ThemeColors;
import app.ui.tab.TabTitleView;

import com.google.android.material.tabs.TabLayout;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class G3TabLayout extends TabLayout {

    public String[] tabTitles;

    public G3TabLayout(Context context) {
        this(context, null);
    }

    public G3TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public G3TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when no titles were set; an index outside the array throws, and after
     * setTabTitles(null) only indexes 0 and 1 are valid.
     */
    public String getTabTitle(int i) {
        return tabTitles != null ? tabTitles[i] : null;
    }

    /**
     * @return the custom view of the second tab, or null if there is none
     */
    private TabTitleView getTabTitleView() {
        TabLayout.Tab tab = getTabAt(1);
        if (tab != null) {
            // The cast assumes any custom view on this tab is a TabTitleView, as setupReviewTab
            // installs; a tab with no custom view yields null.
            return (TabTitleView) tab.getCustomView();
        }
        return null;
    }

    public boolean isReviewListTab() {
        // The review tab is looked for only at index 1, so fewer than two tabs means there is
        // none.
        if (getTabCount() < 2) {
            return false;
        }
        TabLayout.Tab tab = getTabAt(1);
        // Compares case-insensitively with the reviewList string; the cast assumes the tab text is
        // a plain String rather than another CharSequence.
        return tab != null &&
                tab.getText() != null &&
                ((String)tab.getText())
                .equalsIgnoreCase(getResources().getString(R.string.reviewList));
    }

    public void applyCmsColors() {
        ThemeColors cms = new ThemeColors(getContext().getApplicationContext());
        // For the tab labels
        setTabTextColors(cms.headerSelectedColors());
        // For the indicator anchor
        setSelectedTabIndicatorColor(cms.headerTextColor());
        // For the review list
        if(isReviewListTab()) {
            // r is null until setupReviewTab has given the tab a TabTitleView, in which case
            // nothing is recolored.
            TabTitleView r = getTabTitleView();
            if(r != null) {
                r.settingCMSColor(cms);
            }
        }
    }

    public void setupReviewTab() {
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.inCourseTabIndicatorAnchorWidth);
        // Child 0 of a TabLayout is the strip holding one view per tab; the cast below assumes
        // those views carry margin layout params.
        ViewGroup vg = (ViewGroup) getChildAt(0);
        // Every tab except the last gets the margin: with 3 tabs, children 0 and 1 change and
        // child 2 keeps its own.
        int len = getTabCount() - 1;
        for (int i = 0; i < len; i++) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vg.getChildAt(i).getLayoutParams();
            params.rightMargin = rightMargin;
        }
        if(isReviewListTab()) {
            TabLayout.Tab tab = getTabAt(1);
            TabTitleView r = new TabTitleView(getContext());
            if (tab != null) {
                r.titleView.setText(tab.getText());
                tab.setCustomView(r);
                // Params are read after setCustomView has placed r in the tab, and both sizes are
                // set so r fills it.
                ViewGroup.LayoutParams params = r.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                r.showCount();
            }
        }
    }

    public void setReviewListCount(int count) {
        if(isReviewListTab()) {
            TabTitleView r = getTabTitleView();
            if (r != null) {
                r.setReviewListCount(count);
            }
        }
    }

    /**
     * A null array is replaced by two null titles so getTabTitle(0) and getTabTitle(1) return null
     * instead of throwing; calling with no arguments passes an empty array, which is stored as is.
     */
    public void setTabTitles(String ... tabTitles) {
        if (tabTitles != null) {
            this.tabTitles = tabTitles;
        } else {
            this.tabTitles = new String[]{null, null};
        }
    }
}
