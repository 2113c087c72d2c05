/*
 * A RelativeLayout that fills itself from the cp_common__loading_now_layout resource and paints
 * its background with the gray color; every constructor ends in the three-argument one, so this
 * setup also runs when built from XML.
 */
package obrirex.castalia.com.obrirex.customparts.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class LoadingNow extends RelativeLayout {

    public LoadingNow(Context context) {
        this(context, null);
    }

    public LoadingNow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingNow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot true makes the inflated views children of this layout.
        LayoutInflater.from(context).inflate(R.layout.cp_common__loading_now_layout, this, true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
    }
}
