package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.courses.model.Roster;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Cleared-card section of the stats page, holding the graph.
 */
public class StatsClearedCardCounts extends LinearLayout {

    public ClearedCardCountGraph graph;

    public StatsClearedCardCounts(Context context) {
        this(context, null);
    }

    public StatsClearedCardCounts(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatsClearedCardCounts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.cp_mypage__stats_cleared_card_counts, this, true);

        graph = findViewById(R.id.statsClearedCardCountGraph);
    }

    /**
     * The graph reads roster.members: the counts so far (range, status 0) followed by the
     * forecast. range and forecast must not be null.
     */
    public void setData(Roster roster) {
        ArrayList<Roster.Member> members = new ArrayList<>(roster.range);
        members.addAll(roster.forecast);
        roster.members = members;
        graph.setGraphData(roster);
    }
}
