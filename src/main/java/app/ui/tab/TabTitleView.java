/*
 * Builds a tab header from an inflated layout that holds a title and a count badge. Callers set
 * the number with setReviewListCount and reveal the badge with showCount. settingCMSColor applies
 * theme colors to the title. It also gives the badge a background that depends on its enabled
 * state: red while enabled and gray while disabled.
 */
package app.ui.tab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.common.ShapeType;
import app.parser.AppUtils;
import app.study.nav.view.ViewUtils;
import app.theme.ThemeColors;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class TabTitleView extends RelativeLayout {

    public TextView titleView;
    public TextView countView;

    public TabTitleView(Context context) {
        // Passes no attributes and no default style, then inflates with attachToRoot true so the
        // layout's views become children of this RelativeLayout and the lookups below find them.
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.cp__tab_title_with_number, this, true);

        titleView = (TextView) this.findViewById(R.id.tabTitle);
        countView = (TextView) this.findViewById(R.id.reviewListCount);
    }

    public void showCount() {
        // Visibility is only ever turned on here; nothing in this class hides the badge again.
        countView.setVisibility(VISIBLE);
    }

    public void setReviewListCount(int count) {
        // Shows the number as plain decimal text, so 0 and negative values appear as written.
        countView.setText(String.valueOf(count));
    }

    public void settingCMSColor(ThemeColors theme) {
        titleView.setTextColor(theme.headerSelectedColors());

        TextView v = countView;
        // Both drawables get the same shape and corner argument and differ only in color.
        GradientDrawable onDrawable = AppUtils.createCornerDrawable(ShapeType.RECTANGLE, 5, ContextCompat.getColor(getContext(), R.color.red), this.getResources());
        GradientDrawable offDrawable = AppUtils.createCornerDrawable(ShapeType.RECTANGLE, 5, ContextCompat.getColor(getContext(), R.color.gray), this.getResources());

        //----------------------------------------------------
        //
        // SET BACKGROUND OF VIEW
        //
        //----------------------------------------------------
        StateListDrawable backgroundDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches: enabled selects red, and the
        // negated attribute matches a disabled view, which selects gray.
        backgroundDrawable.addState(new int[]{android.R.attr.state_enabled}, onDrawable);
        backgroundDrawable.addState(new int[]{-android.R.attr.state_enabled}, offDrawable);
        ViewUtils.setViewBackground(v, backgroundDrawable);
    }
}
