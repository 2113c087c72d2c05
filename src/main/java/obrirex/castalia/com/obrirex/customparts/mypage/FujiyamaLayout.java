package obrirex.castalia.com.obrirex.customparts.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Empty state of the review list: a picture and a title, shown with a fade-in.
 */
public class FujiyamaLayout extends LinearLayout {

    public FujiyamaLayout(Context context) {
        this(context, null);
    }

    public FujiyamaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FujiyamaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        LayoutInflater.from(context).inflate(R.layout.cp_mypage__fujiyama, this, true);
    }

    /**
     * Fades the layout in from transparent over half a second.
     */
    public void startFadeIn() {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(500);
        startAnimation(fadeIn);
    }
}
