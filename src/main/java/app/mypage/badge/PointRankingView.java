/*
 * Inflates the ranking layout into itself and keeps a reference to its total-point label.
 * setPointText writes the number and sets pointSet, so callers can use isPointSet to ask whether a
 * value has been shown yet.
 */
package app.mypage.badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class PointRankingView extends RelativeLayout {
    /**
     * False from construction until setPointText first runs; nothing shown here resets it.
     */
    public boolean pointSet;

    public PointRankingView.RankingViews views;

    public static class RankingViews {
        public TextView pointText;
    }

    public PointRankingView(Context context) {
        super(context, null, 0);

        // Inflate.
        LayoutInflater.from(context).inflate(R.layout.cp_mypage__ranking, this, true);

        // Put references to views into views.
        PointRankingView.RankingViews views = new PointRankingView.RankingViews();

        views.pointText = (TextView) findViewById(R.id.totalPointText);

        this.views = views;

        // Initialize point flag.
        pointSet = false;
    }

    public void setPointText(int point) {
        views.pointText.setText(String.valueOf(point));
        pointSet = true;
    }

    public boolean isPointSet() {
        return pointSet;
    }
}
