/*
 * Draws a ring-shaped progress chart: a full disc in a translucent track color, a slice in the
 * theme main color covering the progress share from the top, then a white disc that leaves only an
 * outer ring visible. Paint, bounds and both colors are static, so every instance shares them;
 * setCMSColor must run before drawing, since both colors start at 0, which is fully transparent.
 */
package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.theme.ThemeColors;

import androidx.core.content.ContextCompat;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class CircleGraphView extends View {

    public static Paint paint = new Paint();
    public static RectF arcBounds = new RectF();
    public static int trackColor = 0, cmsColor = 0;
    public int progress = 0;

    public CircleGraphView(Context context) {
        this(context, null);
    }

    public CircleGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void setCMSColor(Context context) {
        ThemeColors cms = new ThemeColors(context.getApplicationContext());
        cmsColor = cms.mainColor();
        // Alpha 153 of 255 gives the main color at about 60 percent opacity.
        trackColor = Color.argb(153, Color.red(cmsColor), Color.green(cmsColor), Color.blue(cmsColor));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The measured height serves as the circle's diameter, and the circle is centered on half
        // the measured width.
        final int    width = getMeasuredHeight();
        final float centerX = getMeasuredWidth() / 2;
        final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.courseProgressStrokeWidth);

        // FILL makes each drawArc paint a solid shape, so the stroke width does not shape the
        // ring; the white mask drawn last does.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        final int margin = getResources().getDimensionPixelSize(R.dimen.courseProgressCircleMargin);
        final float left = centerX - width / 2;
        final float right = left + width;

        arcBounds.set(left, margin, right, width);
        canvas.drawArc(arcBounds, 0, 360, false, paint);

        if (progress > 0) {
            paint.setColor(cmsColor);
            // progress is a percentage: 25 gives 90 degrees and 100 a full circle; a start of -90
            // puts the slice's start at the top, and it sweeps clockwise.
            float    degrees = progress * 3.6f;

            canvas.drawArc(arcBounds, -90, degrees, true, paint);
        }

        //draw mask
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));

        // Shrinking the bounds by strokeWidth on each side leaves a ring that wide uncovered
        // around the white disc.
        arcBounds.set(
                left  + strokeWidth,
                margin + strokeWidth,
                right  - strokeWidth,
                width - strokeWidth
        );
        canvas.drawArc(arcBounds, 0, 360, false, paint);
    }

    /**
     * Stores the value unclamped and invalidate schedules a redraw with it.
     */
    public void setProgress(int percentage) {
        progress = percentage;
        invalidate();
    }
}
