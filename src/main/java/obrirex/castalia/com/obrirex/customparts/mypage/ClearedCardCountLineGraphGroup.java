package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.common.util.CommonUtils;
import app.courses.model.Roster;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * The cleared-card line graph of the whole period and of the recent 15 days, one shown at a time,
 * with the touch point above them. The points depend on the laid-out size, so they are computed
 * at the next layout after setData.
 */
public class ClearedCardCountLineGraphGroup extends FrameLayout {

    public ClearedCardCountLineGraph allPeriodGraph, recent15DaysGraph;
    public ClearedCardCountGraphPoint graphPoint;

    public ArrayList<Roster.Member> members;
    /**
     * Null when there are fewer than 15 entries before the last actual one.
     */
    public ArrayList<Roster.Member> recentMembers;
    public int maxCount;
    public boolean showAllPeriod = true;
    public boolean pointsDirty = false;

    public ClearedCardCountLineGraphGroup(Context context) {
        this(context, null);
    }

    public ClearedCardCountLineGraphGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearedCardCountLineGraphGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.cp_mypage__stats_cleared_card_count_line_graph_group, this, true);

        allPeriodGraph = findViewById(R.id.clearedCardCountLineGraph);
        recent15DaysGraph = findViewById(R.id.clearedCardCountLineGraphRecent15Days);
        graphPoint = findViewById(R.id.graphPoint);
    }

    /**
     * roster.members must hold at least two entries. The y axis runs from 0 to maxCardCount.
     */
    public void setData(Roster roster) {
        members = roster.members;
        maxCount = roster.maxCardCount;
        // The recent period starts 15 entries before the last actual one, as in
        // ClearedCardCountGraph, and runs to the end of the forecast.
        int recentStart = members.indexOf(CommonUtils.findLastOkResponse(members)) - 15;
        recentMembers = recentStart < 0 ? null : new ArrayList<>(members.subList(recentStart, members.size()));
        pointsDirty = true;
        requestLayout();
    }

    public void showRecentDays() {
        showAllPeriod = false;
        showPoints();
    }

    public void showAllPeriod() {
        showAllPeriod = true;
        showPoints();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (members != null && (changed || pointsDirty)) {
            pointsDirty = false;
            allPeriodGraph.computePoints(members, maxCount);
            if (recentMembers != null) {
                recent15DaysGraph.computePoints(recentMembers, maxCount);
            }
            showPoints();
        }
    }

    /**
     * Shows the line graph of the chosen period and moves the touch point onto its points, once
     * they are computed.
     */
    public void showPoints() {
        allPeriodGraph.setVisibility(showAllPeriod ? VISIBLE : INVISIBLE);
        recent15DaysGraph.setVisibility(showAllPeriod ? INVISIBLE : VISIBLE);
        ClearedCardCountLineGraph shown = showAllPeriod ? allPeriodGraph : recent15DaysGraph;
        if (shown.getPoints() != null) {
            graphPoint.setPoints(shown.getPoints());
        }
    }
}
