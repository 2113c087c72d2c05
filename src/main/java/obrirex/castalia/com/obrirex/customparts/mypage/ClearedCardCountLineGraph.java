/*
 * Draws the cleared-card line chart from Roster members. computePoints turns each member into a
 * TouchPoint, spreading x evenly over the parent's width and scaling y so maxCount reaches the top
 * of the parent's height. It reads the parent's measured size, so it must run after layout. onDraw
 * draws dots and a solid polyline in the theme main color up to the last OK response, then a black
 * dashed line from there to the last point. One static Paint is reset by every getter and shared
 * by all instances.
 */
package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.common.touch.TouchPoint;
import app.common.util.CommonUtils;
import app.courses.model.Roster;
import app.theme.ThemeColors;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ClearedCardCountLineGraph extends View {

    public Resources resources = getResources();
    public static Paint linePaint = new Paint();
    // 実線の終了インデックス（該当データが見つからない場合は -1）
    public int solidLineEnd = -1;
    public ArrayList<TouchPoint> points;
    public int lineColor = 0;

    public ClearedCardCountLineGraph(Context context) {
        this(context, null);
    }

    public ClearedCardCountLineGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearedCardCountLineGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        points = null;

        ThemeColors cms = new ThemeColors(getContext().getApplicationContext());
        lineColor = cms.mainColor();
    }

    private Paint getDashedLinePaint() {
        linePaint.reset();
        linePaint.setStrokeWidth(resources.getDimension(R.dimen.statsClearedCardProgressesGraphDashedLineWidth));
        linePaint.setColor(Color.BLACK);
        linePaint.setAntiAlias(true);
        int interval = resources.getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphDashedLineInterval);
        // Equal on and off lengths give dashes and gaps of the same interval.
        DashPathEffect pe = new DashPathEffect(new float[] { interval, interval }, 0);
        linePaint.setPathEffect(pe);
        return linePaint;
    }

    private Paint getPointPaint() {
        linePaint.reset();
        linePaint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphAxisLineWidth));
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        return linePaint;
    }

    private Paint getSolidLinePaint() {
        linePaint.reset();
        linePaint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphSolidLineWidth));
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        return linePaint;
    }

    public void computePoints(ArrayList<Roster.Member> members, int maxCount) {
        /** 該当カラムの座標を求める */
        solidLineEnd = members.indexOf(CommonUtils.findLastOkResponse(members));
        ViewGroup    parent = (ViewGroup) getParent();
        float    viewHeight = parent.getMeasuredHeight();
        float     viewWidth = parent.getMeasuredWidth();
        ArrayList<TouchPoint> columnsList = new ArrayList<>();
        // With 11 members in a 500-pixel-wide parent, the step is 50 and the last point lands at x
        // 500; a single member divides by zero.
        float   eachX = viewWidth / (members.size() - 1);
        float   eachY = viewHeight / maxCount;

        /** （該当カラムの）データを（線で）結ぶためにポイントごとの座標を保持 */
        for(Roster.Member column : members) {
            // indexOf returns the first member equal to column, so this matches the loop position
            // only while no two members are equal.
            int i = members.indexOf(column);

            float x = eachX * i;
            // y grows downward, so a count of maxCount lands at 0 and a count of 0 at the bottom:
            // height 300, maxCount 10 and count 4 give y 180.
            float y = viewHeight - (eachY * column.count);
            columnsList.add(new TouchPoint(x, y, column));
        }

        points = columnsList;
        invalidate();
    }

    public ArrayList<TouchPoint> getPoints() {
        return points;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (points != null) {
            Paint linePaint = getPointPaint();
            float pointRadius = (float) resources.getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphPointRadius);

            TouchPoint p1 = points.get(0);
            // Dots are drawn only for indexes below solidLineEnd; the point at solidLineEnd itself
            // gets none.
            for(int j = 0; j < solidLineEnd; j++) {
                p1 = points.get(j);

                canvas.drawCircle(p1.x, p1.y, pointRadius, linePaint);
            }

            // Room for four floats per point, which covers the at most size minus one segments
            // written below.
            FloatBuffer pts = FloatBuffer.allocate(points.size() * 4);
            TouchPoint p2;
            // Segment k joins point k to point k+1, so the solid line ends at point solidLineEnd
            // and p1 is left there; with solidLineEnd at -1 or 0 nothing is written and p1 stays
            // on the first point.
            for(int k = 0; k < solidLineEnd; k++) {
                p1 = points.get(k); p2 = points.get(k+1);
                pts.put(p1.x); pts.put(p1.y);
                pts.put(p2.x);   pts.put(p2.y);
                p1 = p2;
            }

            //実線を描く
            canvas.drawLines(pts.array(), getSolidLinePaint());
            //実線の終端から最後の点まで点線を描く
            TouchPoint startPoint = p1;
            TouchPoint endPoint   = points.get(points.size() - 1);
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, getDashedLinePaint());
        }
    }
}
