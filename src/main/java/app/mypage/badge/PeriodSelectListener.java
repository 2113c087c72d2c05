/*
 * Switches the cleared-card graph between a recent window and its whole history when the period
 * radio selection changes. It updates the line graph, the graph's showAllPeriod flag and the
 * minimum-date label together.
 */
package app.mypage.badge;

import android.widget.RadioGroup;

import obrirex.castalia.com.obrirex.customparts.mypage.ClearedCardCountGraph;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class PeriodSelectListener implements RadioGroup.OnCheckedChangeListener {
    public final ClearedCardCountGraph graph;

    public PeriodSelectListener(ClearedCardCountGraph graph) {
        this.graph = graph;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The label shows this placeholder when checkedId matches neither option.
        String textDate = "1000/1/1"; // for initialization...
        switch (checkedId) {
            case R.id.recent15Days:
                textDate = graph.recentEntry.date;
                graph.views.lineGraph.showRecentDays();
                graph.showAllPeriod = false;
                break;
            case R.id.allPeriod:                               // 期間選択肢: 全期間のとき
                textDate = graph.firstEntry.date;
                graph.views.lineGraph.showAllPeriod();
                graph.showAllPeriod = true;
                break;
        }

        // グラフ上の期間文字列を変更
        graph.views.minimumDateView.setText(textDate);
    }
}
