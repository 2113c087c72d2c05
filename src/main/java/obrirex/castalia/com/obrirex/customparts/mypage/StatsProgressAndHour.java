/*
 * Fills the top row of the stats page. The constructor inflates the layout into this horizontal
 * row and finds the ring and the two labels. The two setters then fill the hours and the progress
 * independently, in either order.
 */
package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Top of the stats page: the total progress as a ring with its percentage, and the total
 * learning hours.
 */
public class StatsProgressAndHour extends LinearLayout {

    public CircleGraphView progressGraph;
    public TextView totalProgressText, totalHourText;

    public StatsProgressAndHour(Context context) {
        this(context, null);
    }

    public StatsProgressAndHour(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatsProgressAndHour(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);

        LayoutInflater.from(context).inflate(R.layout.cp_mypage__stats_progress_and_hour, this, true);

        progressGraph = findViewById(R.id.circleGraphView);
        totalProgressText = findViewById(R.id.statsTotalProgressText);
        totalHourText = findViewById(R.id.statsTotalHourText);
    }

    /**
     * Shows the hours with one decimal, for example 12.5.
     */
    public void setStatsTotalHour(double hours) {
        // %.1f rounds to one decimal in the device locale, so 12.46 shows as 12.5, or as 12,5
        // where the decimal separator is a comma.
        totalHourText.setText(String.format(Locale.getDefault(), "%.1f", hours));
    }

    /**
     * percent is 0 to 100.
     */
    public void setStatsTotalProgress(int percent) {
        // Sets the shared static ring colours before drawing, as StatsCourseProgresses does. A
        // percent of 75 draws the ring at 75 and the label "75%".
        CircleGraphView.setCMSColor(getContext());
        progressGraph.setProgress(percent);
        totalProgressText.setText(percent + "%");
    }
}
