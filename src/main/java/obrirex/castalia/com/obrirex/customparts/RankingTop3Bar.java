/*
 * Fills the view with a vertical gradient, from startColor at the top to endColor at the bottom,
 * clipped to a shape whose two top corners are cut diagonally; both colors come from styled
 * attributes, with white and gray as defaults.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class RankingTop3Bar extends View {
    public int startColor = 0xffffffff;
    public int endColor = 0xff888888;

    public RankingTop3Bar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingTop3Bar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RankingTop3Bar, defStyleAttr, 0);
        try {
            startColor = a.getColor(1, 0xffffffff);
            endColor = a.getColor(0, 0xff888888);
        } finally {
            a.recycle();
        }
    }

    /**
     * Changes only the top color, which shows on the next draw.
     */
    public void setColor(int color){
        startColor = color;
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int h = getMeasuredHeight();
        final int w = getMeasuredWidth();
        final int halfW = w / 2;
        final int quarterW = w / 4;
        // Each corner cut spans a quarter of the width across and two thirds of that down, with
        // integer division at each step; a width of 300 gives 75 across and 50 down.
        final int height = quarterW / 3 * 2;
        LinearGradient gradient = new LinearGradient(halfW,0,halfW,h,startColor,endColor,Shader.TileMode.CLAMP);

        Paint p = new Paint();
        p.setShader(gradient);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(0, h);
        path.lineTo(0, height);
        path.lineTo(quarterW, 0);
        path.lineTo(w - quarterW, 0);
        path.lineTo(w, height);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, p);
    }
}
