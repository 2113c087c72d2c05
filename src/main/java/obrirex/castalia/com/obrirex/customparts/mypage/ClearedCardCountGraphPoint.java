/*
 * An overlay for the cleared-card line graph that marks one selected data point and labels it with
 * its date and count. setPoints supplies the points, takes the second point's x as the column
 * width and preselects the point 16 from the end. While points are set, touches are consumed here:
 * down and move snap the touch x to a column, binary-search for the point at that x and redraw.
 * onDraw draws a blurred shadow circle and a white ring at the point, then a rounded box in the
 * theme main color with the date above the count, shifted to stay inside the view. One Paint is
 * reset and reconfigured by every getter, so a Paint obtained earlier changes on the next getter
 * call.
 */
package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.common.touch.TouchPoint;
import app.theme.ThemeColors;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class ClearedCardCountGraphPoint extends View {

    public Paint paint = new Paint();
    public RectF  textBounds = new RectF();
    /**
     * True between a down event and the next up or cancel; read through isTouched.
     */
    public boolean touched = false;

    /**
     * Built once in the constructor with a blur radius from a dimension, then attached to the
     * shadow paint.
     */
    public BlurMaskFilter shadowBlur;
    public int textBackgroundColor = 0;

    public ArrayList<TouchPoint> points;
    /**
     * Horizontal spacing between points used to snap touches to a column; taken as the second
     * point's x, which assumes the first point sits at x 0.
     */
    public float columnWidth;
    public TouchPoint selectedPoint = null;

    public ClearedCardCountGraphPoint(Context context) {
        this(context, null);
    }

    public ClearedCardCountGraphPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearedCardCountGraphPoint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        shadowBlur = new BlurMaskFilter(getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorPointShadowBlur), BlurMaskFilter.Blur.NORMAL);

        ThemeColors cms = new ThemeColors(getContext().getApplicationContext());
        textBackgroundColor = cms.mainColor();
    }


    /** 点 */
    private Paint getPointPaint() {
        // Each getter begins with reset so settings from another getter, such as the mask filter
        // or shadow layer, do not carry over.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorPointStroke));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paint.setAntiAlias(true);
        return paint;
    }

    /** 点の影 */
    private Paint getPointShadowPaint() {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorPointStroke));
        paint.setColor(Color.argb(112, 0, 0, 0));
        paint.setAntiAlias(true);
        // The blur softens the ring's edges into a shadow; reset in the next getter removes it
        // again.
        paint.setMaskFilter(shadowBlur);
        return paint;
    }

    /** 文字の背景 */
    private Paint getTextBackgroundPaint() {
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textBackgroundColor);
        paint.setAntiAlias(true);
        return paint;
    }

    /** 文字 */
    private Paint getTextPaint() {
        paint.reset();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorTextSize));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paint.setAntiAlias(true);
        // A black shadow offset down and to the right keeps the white text readable against the
        // box.
        paint.setShadowLayer(
                getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorTextShadowRadius),
                getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorTextShadowDisplacement),
                getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorTextShadowDisplacement),
                ContextCompat.getColor(getContext(), android.R.color.black)
        );
        return paint;
    }

    public boolean isTouched() {
        return touched;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (points != null) {
            // Only these four actions are consumed; any other action returns false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touched = true;
                    // Yields null when the snapped x matches no point exactly, which hides the
                    // marker on the next draw.
                    selectedPoint = findNearestPoint(points, event.getX());
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_UP: //タップ離す
                    touched = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    selectedPoint = findNearestPoint(points, event.getX());
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL: //タップキャンセル
                    touched = false;
                    break;
                default:
                    return false;
            }
            return true;
        } else {
            // Without points the view falls back to normal View touch handling.
            return super.dispatchTouchEvent(event);
        }
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until a point is selected.
        if (selectedPoint != null) {

            //    - 外：Shadow
            float pointShadowRadius = getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorPointShadowRadius);
            // The shadow circle goes first so the white ring is drawn over it.
            canvas.drawCircle(
                    selectedPoint.x,
                    selectedPoint.y,
                    pointShadowRadius,
                    getPointShadowPaint()
            );
            //    - 内：Indicator point
            float pointRadius = getResources().getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorPointRadius);
            canvas.drawCircle(
                    selectedPoint.x,
                    selectedPoint.y,
                    pointRadius,
                    getPointPaint()
            );

            //    - 1：Date text
            String dateText = selectedPoint.info.date;
            Paint textPaint = getTextPaint();
            float textWidth = textPaint.measureText(dateText);
            float textX = selectedPoint.x - textWidth / 2;
            int   textSize = getResources()  .getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorTextSize);
            // The label box sits above the point: with text size 20 and margin 8, a point at y 100
            // gives textY 80, a box top of 40 and a bottom of 88.
            float textY = selectedPoint.y  - textSize;
            int   margin = getResources()
                    .getDimensionPixelSize(R.dimen.statsClearedCardProgressesGraphIndicatorTextBackgroundMargin);
            //      * 1：Text background
            float    l = 0, t = 0, r = 0, b = 0;
            l = textX - margin;
            t = textY - textSize * 2;
            r = textX + textWidth + margin;
            b = textY + margin;
            //             ** 上にはみ出す場合、下に移動
            if(t < 0) {
                // A box crossing the top edge moves down by four text sizes to sit below the
                // point; with size 20 a top of -10 becomes 70.
                t += textSize * 4;
                b += textSize * 4;
            }
            //             ** 左にはみ出す場合、左端に寄せる
            if(l < 0) {
                // Pins the box to the left edge while keeping its width of text plus two margins.
                l  = 0;
                r = margin * 2 + textWidth;
            }
            //           *** 右にはみ出す場合、右端に寄せる
            float width = r - l;
            if(r > getMeasuredWidth()) {
                l = getMeasuredWidth() - width;
                r = getMeasuredWidth();
            }

            textBounds.set(l, t, r, b);
            Paint backGroundPaint = getTextBackgroundPaint();
            canvas.drawRoundRect(textBounds, pointRadius, pointRadius, backGroundPaint);

            // the shared paint was reset for the background, so set it up for text again
            textPaint = getTextPaint();
            canvas.drawText(dateText, l + margin, textSize + t, textPaint);

            //    - 2：Value text
            String valueText = String.valueOf(selectedPoint.info.count);
            // Centers the count in the box: r minus half the box width is the box's middle, and
            // half the text width is subtracted from it.
            canvas.drawText(
                    valueText,
                    (r - width/2) - (textPaint.measureText(valueText)/2),
                    textSize * 2 + t,
                    textPaint
            );
        }
    }

    public void setPoints(ArrayList<TouchPoint> points) {
        this.points = points;
        // At least two points are needed for the column width and at least 16 for the
        // preselection; fewer throw.
        columnWidth = this.points.get(1).x;
        selectedPoint = this.points.get(this.points.size() - 16);
        invalidate();
    }

    public final TouchPoint findNearestPoint(ArrayList<TouchPoint> points, float x) {
        // Snaps x down to the start of its column: with a column width of 30, x 95 becomes 90.
        x -= x % columnWidth;
        int first = 0, last = points.size() - 1, middle;
        TouchPoint p = null;
        // Binary search over points in ascending x; only a point whose x equals the snapped x
        // exactly is returned, so points have to lie on multiples of columnWidth for a match.
        while (first <= last) {
            // The shift halves the sum, matching integer division by 2 for these non-negative
            // indexes.
            middle = (first + last) >> 1;
            p = points.get(middle);
            float xDiff = p.x - x;
            if (xDiff > 0) {
                last = middle - 1;
            } else if (xDiff < 0) {
                first = middle + 1;
            } else {
                return p;
            }
        }
        return null;
    }
}
