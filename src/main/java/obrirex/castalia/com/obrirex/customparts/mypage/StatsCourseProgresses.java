/*
 * Builds the stats page's course grid. The constructor inflates the section into this vertical
 * layout and keeps its GridLayout. setCourseProgresses then refills that grid with one cell per
 * Author, and both the ring and the percentage label come from achievementRate. The static ring
 * colours are set before any cell is drawn.
 */
package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.courses.model.Author;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Grid of the registered courses, each a progress ring with its percentage and the course name.
 */
public class StatsCourseProgresses extends LinearLayout {

    public GridLayout gridView;

    public StatsCourseProgresses(Context context) {
        this(context, null);
    }

    public StatsCourseProgresses(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatsCourseProgresses(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.cp_mypage__stats_course_progresses, this, true);

        gridView = findViewById(R.id.courseProgressesGridView);
    }

    /**
     * Replaces the grid with one cell per course.
     */
    public void setCourseProgresses(ArrayList<Author> courseProgresses) {
        // The ring colours are static and stay 0 until set.
        CircleGraphView.setCMSColor(getContext());
        // Clearing first makes each call replace the cells instead of adding to them, and an empty
        // list leaves an empty grid.
        gridView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Author course : courseProgresses) {
            // Inflating against gridView with attachToRoot false gives the cell GridLayout
            // parameters without attaching it, so addView below adds it once. A rate of 42 draws
            // the ring at 42 and the text "42%".
            View item = inflater.inflate(R.layout.cp_mypage__stats_course_progress_item, gridView, false);
            ((CircleGraphView) item.findViewById(R.id.circleGraphView)).setProgress(course.achievementRate);
            ((TextView) item.findViewById(R.id.courseProgressText)).setText(course.achievementRate + "%");
            ((TextView) item.findViewById(R.id.courseTitleText)).setText(course.name);
            gridView.addView(item);
        }
    }
}
