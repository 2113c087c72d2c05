/*
 * A compound view that inflates a stats layout with a line graph, two x-axis date labels and a
 * radio group for choosing the whole period or the recent 15 days. The constructor binds those
 * views into a GraphViews holder, installs a PeriodSelectListener on the group and tints both
 * radio buttons with the theme main color. setGraphData hands the Roster to the line graph and
 * picks the dates shown at each end of the axis, using showAllPeriod, true by default, to choose
 * the start date.
 */
package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.common.util.CommonUtils;
import app.courses.model.Roster;
import app.mypage.badge.PeriodSelectListener;
import app.theme.ThemeColors;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ClearedCardCountGraph extends RelativeLayout {

    public GraphViews views;
    /**
     * Set by setGraphData: the first and last members, and the member 15 places before the last OK
     * response when one exists.
     */
    public Roster.Member firstEntry, lastEntry, recentEntry;
    public boolean showAllPeriod;

    public ClearedCardCountGraph(Context context) {
        this(context, null);
    }

    public ClearedCardCountGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearedCardCountGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.cp_mypage__stats_cleared_card_count_graph, this, true);

        GraphViews vs = new GraphViews();

        vs.lineGraph = (ClearedCardCountLineGraphGroup) findViewById(R.id.lineGraph);
        vs.minimumDateView = (TextView) findViewById(R.id.xAxisMinimumDate);
        vs.maximumDateView = (TextView) findViewById(R.id.xAxisMaximumDate);
        vs.periodRadioGroup = (RadioGroup) findViewById(R.id.periodRadioGroup);
        vs.recent15DaysButton = (AppCompatRadioButton) findViewById(R.id.recent15Days);
        vs.allPeriodButton = (AppCompatRadioButton) findViewById(R.id.allPeriod);

        // views must be assigned before setRadioButtonColor runs, since it reaches the buttons
        // through it.
        views = vs;

        showAllPeriod = true;

        vs.periodRadioGroup.setOnCheckedChangeListener(new PeriodSelectListener(this));

        setRadioButtonColor(context);
    }

    private void setRadioButtonColor(Context context) {
        ThemeColors cms = new ThemeColors(getContext().getApplicationContext());
        int mainColor = cms.mainColor();

        // A negated attribute matches when that state is absent; states and colors pair by index,
        // so unchecked buttons are gray and checked ones use the main color.
        int[][] states = new int[][] {
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] {android.R.attr.state_checked}   // checked
        };

        int[] colors = new int[] {
                Color.GRAY,
                mainColor
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        views.allPeriodButton.setSupportButtonTintList(colorStateList);
        views.recent15DaysButton.setSupportButtonTintList(colorStateList);
    }

    /**
     * members must hold at least one entry, since get(0) would throw on an empty list.
     */
    public void setGraphData(Roster memberInfo) {

        ArrayList<Roster.Member> members = memberInfo.members;
        views.lineGraph.setData(memberInfo);
        firstEntry = members.get(0);
        lastEntry = members.get(members.size() - 1);
        // Counts 15 places back from the last OK response: if it sits at index 20, the start is
        // index 5. With fewer than 15 entries before it, or when none is found and indexOf gives
        // -1, the result is negative and the 15-day choice is hidden.
        int recent15DayIndex = members.indexOf(CommonUtils.findLastOkResponse(memberInfo.members)) - 15;
        if (recent15DayIndex < 0) {
            views.recent15DaysButton.setVisibility(GONE);
        } else {
            views.recent15DaysButton.setVisibility(VISIBLE);
            recentEntry = members.get(recent15DayIndex);
        }
        views.maximumDateView.setText(lastEntry.date);
        // With the recent button hidden the first date is shown even when showAllPeriod is false,
        // because recentEntry may be null or left from an earlier call.
        String t = (showAllPeriod || recent15DayIndex < 0) ? firstEntry.date : recentEntry.date;
        views.minimumDateView.setText(t);
    }

    public static class GraphViews {

        public ClearedCardCountLineGraphGroup lineGraph;
        public TextView minimumDateView, maximumDateView;
        public RadioGroup periodRadioGroup;
        public AppCompatRadioButton recent15DaysButton, allPeriodButton;
    }

}
