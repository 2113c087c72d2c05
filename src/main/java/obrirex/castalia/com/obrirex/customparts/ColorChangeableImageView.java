/*
 * Tints an image view with one color or with a state-dependent color list. When a list is set
 * through setColorFilter, drawableStateChanged looks it up again for the view's current state so
 * the tint follows presses and selection.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ColorChangeableImageView extends AppCompatImageView {

    /**
     * Kept so drawableStateChanged can resolve the color again when state changes. It stays null
     * until setColorFilter(ColorStateList) is called, and setIconColor leaves it as it is. A color
     * of 0 is the fallback when no state matches.
     */
    public ColorStateList tintList;

    public ColorChangeableImageView(Context context) {
        this(context, null);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        ColorStateList tintList = this.tintList;
        if (tintList != null && tintList.isStateful()) {
            setColorFilter(this.tintList.getColorForState(getDrawableState(), 0));
        }
    }

    public void setColorFilter(ColorStateList tint) {
        tintList = tint;

        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    public void setIconColor(int color) {
        super.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public ColorChangeableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorChangeableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
