/*
 * Draws a filled, antialiased triangle over the view's whole measured area, pointing in one of
 * four directions. The constructor reads the direction and fill color from the TriangleParts
 * styleable attributes, and setColor can change the color afterwards. onDraw rebuilds the path
 * from the current size on every draw, so the triangle follows layout changes.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class TriangleParts extends View {

    /**
     * Any value other than 0 to 3 leaves the path empty, so nothing is drawn.
     */
    public int shape;
    public int color;

    public TriangleParts(Context context) {
        this(context, null);
    }

    public TriangleParts(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleParts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.TriangleParts, defStyleAttr, 0
        );

        try {
            // Index 0 is shape and index 1 is color, in the order of R.styleable.TriangleParts.
            // The defaults are a left-pointing apex and gray.
            shape = attributes.getInt(0, 0);
            color = attributes.getColor(1, Color.GRAY);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The apex sits on the center line of the side it points to and the base spans the
        // opposite edge. Example: shape 0 with w 20 and h 10 joins (20,0), (0,5) and (20,10). The
        // centers use integer division, so a height of 11 gives 5.
        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        int centerY = h / 2;
        int centerX = w / 2;

        Paint p = new Paint();
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);

        Path d = new Path();

        // Apex direction: 0 left, 1 up, 2 right, 3 down
        switch (shape) {
            case 0:
                d.moveTo(w, 0);
                d.lineTo(0, centerY);
                d.lineTo(w, h);
                d.lineTo(w, 0);
                break;
            case 2:
                d.moveTo(0, 0);
                d.lineTo(w, centerY);
                d.lineTo(0, h);
                d.lineTo(0, 0);
                break;
            case 1:
                d.moveTo(0, h);
                d.lineTo(centerX, 0);
                d.lineTo(w, h);
                d.lineTo(0, h);
                break;
            case 3:
                d.moveTo(0, 0);
                d.lineTo(centerX, h);
                d.lineTo(w, 0);
                d.lineTo(0, 0);
                break;
        }
        d.close();

        canvas.drawPath(d, p);
    }

    /**
     * Only stores the color; the new value is used on the next onDraw.
     */
    public void setColor(int color) {
        this.color = color;
    }
}
