/*
 * Builds theme-colored drawables and color state lists from color strings kept in the default
 * shared preferences, falling back to app color resources for any key with no stored value. The
 * color getters feed the builders: mainColor and mainDimColor drive the button, text, circle and
 * pressed lists, and tintDrawable applies the pressed list to an icon; headerTextColor drives
 * headerSelectedColors. A built drawable or list keeps the colors read when it was built, so a
 * later preference change needs a new build. loadLogo loads the stored logo URL with Picasso.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.common.PrefKey;
import app.common.ShapeType;
import app.study.nav.log.LogUtils;
import app.parser.AppUtils;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * Reads theme colors from the preferences and builds color state lists and drawables from them.
 * Colors are read again on every call.
 */
public class ThemeColors {

    /**
     * Used to resolve color and drawable resources on each build; the constructor also takes the
     * default preferences from it.
     */
    public Context context;
    /**
     * Holds the theme color strings, the logo URL and the first-save flag, all looked up by
     * PrefKey names.
     */
    public SharedPreferences prefs;

    public ThemeColors(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Returns -1 when the key is missing or empty; since -1 is also opaque white (0xFFFFFFFF), the
     * getters test hasStoredColor instead of the result. A malformed stored string makes
     * Color.parseColor throw IllegalArgumentException, which reaches the caller.
     */
    public final int loadColor(String colorName) {
        String def = "";

        // Load data just as string ...
        String pref = prefs.getString(colorName, def);

        if (pref.equals(def)) {
            //cannot parse empty color string
            //-1 marks an unset color, callers fall back to their default
            return -1;
        }
        // Parse color from string ...
        return Color.parseColor(pref);
    }

    /**
     * Uses the same empty-string test as loadColor, so the getters return a parsed color exactly
     * when loadColor parsed one.
     */
    private boolean hasStoredColor(String colorName) {
        return !prefs.getString(colorName, "").equals("");
    }

    /**
     * Wraps the drawable so DrawableCompat can tint it on all API levels, then applies
     * pressedColorStates with SRC_IN, which keeps the drawable's alpha shape and replaces its
     * colors, so the icon shows the main color and turns to the dim color while pressed.
     */
    public Drawable tintDrawable(int imageId) {
        Drawable wrapDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(this.context, imageId));
        ColorStateList colorStateList = pressedColorStates();
        DrawableCompat.setTintList(wrapDrawable, colorStateList);
        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_IN);
        return wrapDrawable;
    }


    public StateListDrawable rectangleButtonDrawable() {

        Resources resources = context.getResources();

        int cornerRadius = 48;
        GradientDrawable normal = //NORMAL
                AppUtils.createBorderedDrawable(ShapeType.RECTANGLE,
                                                cornerRadius,
                                                ContextCompat.getColor(context, R.color.gray6),
                                                1,
                                                ContextCompat.getColor(context, R.color.gray6),
                                                resources);
        // Focused and pressed shapes get the same arguments, differing from the normal shape only
        // by the main color in place of the first gray6.
        GradientDrawable focused = //FOCUSED
                AppUtils.createBorderedDrawable(ShapeType.RECTANGLE,
                                                cornerRadius,
                                                mainColor(),
                                                1,
                                                ContextCompat.getColor(context, R.color.gray6),
                                                resources);

        GradientDrawable pressed = //PRESSED
                AppUtils.createBorderedDrawable(ShapeType.RECTANGLE,
                                                cornerRadius,
                                                mainColor(),
                                                1,
                                                ContextCompat.getColor(context, R.color.gray6),
                                                resources);

        // The four specs cover every focused and pressed combination, so exactly one matches and
        // order does not matter; pressed shows the same shape with or without focus.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed}, normal);

        states.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed}, pressed);

        states.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, focused);

        states.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, pressed);
        return states;
    }


    /**
     * @return drawable that changes to dim color on press
     */
    public StateListDrawable pressedColorDrawable() {
        StateListDrawable states = new StateListDrawable();
        // The specs are complementary, so a pressed view shows the dim color, whose alpha of 128
        // lets what is behind show through.
        states.addState(new int[]{-android.R.attr.state_pressed},
                        new ColorDrawable(mainColor()));
        states.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(mainDimColor()));
        return states;
    }

    public ColorStateList selectedTextColors() {
        // Selected comes first and the second spec matches any unselected view; ColorStateList
        // uses the first spec that matches.
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected}};

        int selected = mainColor();

        //unselected state uses 0.6 alpha.
        int nonselected = Color.argb(153, Color.red(selected), Color.green(selected), Color.blue(selected));
        // The main color's own alpha is replaced, not scaled: 0x402196F3 and 0xFF2196F3 both give
        // 0x992196F3 when unselected.
        int[] colors = new int[]{selected, nonselected};

        ColorStateList list = new ColorStateList(states, colors);

        return list;
    }

    public ColorStateList headerSelectedColors() {
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected}};

        // Same selected and unselected split as selectedTextColors, based on the header text color
        // instead of the main color.
        int selected = headerTextColor();

        //unselected state uses 0.6 alpha.
        int nonselected = Color.argb(153, Color.red(selected), Color.green(selected), Color.blue(selected));
        int[] colors = new int[]{selected, nonselected};

        ColorStateList list = new ColorStateList(states, colors);

        return list;
    }


    //region Deal with theme colors

    public String logoUrl() {

        // Returns an empty string before is_first_save_done is set or when no URL is stored;
        // otherwise the stored text is returned as is, including the word null, which loadLogo
        // filters out.
        String logoUrl = PrefKey.app_logo_url.name();
        String def = "";
        String logoPath = prefs.getString(logoUrl, def);
        // Get logo only when first save done
        boolean isFirstSaveDone = prefs.getBoolean(PrefKey.is_first_save_done.name(), false);
        if (!isFirstSaveDone || com.google.common.base.Strings.isNullOrEmpty(logoPath)) {
            logoPath = "";
        }
        return logoPath;
    }

    public int backgroundColor() {
        // loadColor runs before the presence check; its -1 for an unset key is discarded and the
        // resource color is returned.
        int countered = loadColor(PrefKey.app_color_back.name());
        int def =
                ContextCompat.getColor(this.context, R.color.mainBackgroundColor);
        return hasStoredColor(PrefKey.app_color_back.name()) ? countered : def;
    }

    public int headerColor() {
        // Same stored-or-default choice as backgroundColor, for the app_color_header key.
        int countered = loadColor(PrefKey.app_color_header.name());
        int def =
                ContextCompat.getColor(this.context, R.color.headerColor);
        return hasStoredColor(PrefKey.app_color_header.name()) ? countered : def;
    }

    public int headerTextColor() {
        // Falls back to R.color.headerTextColor; headerSelectedColors derives both of its colors
        // from this value.
        int countered = loadColor(PrefKey.app_color_header_text.name());
        int def =
                ContextCompat.getColor(this.context, R.color.headerTextColor);
        return hasStoredColor(PrefKey.app_color_header_text.name()) ? countered : def;
    }


    /**
     * Several builders call this more than once per build, and each call re-reads and re-parses
     * the preference.
     */
    public int mainColor() {
        int countered = loadColor(PrefKey.app_color_main.name());

        int def = ContextCompat.getColor(this.context, R.color.mainColor);

        return hasStoredColor(PrefKey.app_color_main.name()) ? countered : def;
    }


    public int mainDimColor() {
        // Dims the same color mainColor would return, so the pressed color always keeps the normal
        // color's RGB.
        int countered = loadColor(PrefKey.app_color_main.name());
        if (hasStoredColor(PrefKey.app_color_main.name())) {
            //COUNTER IF EXISTED
            return dimColor(countered);
        } else {//default
            return dimColor(ContextCompat.getColor(this.context, R.color.mainColor));
        }
    }


    // Same RGB with half alpha
    public final int dimColor(int color) {
        // Example: 0xFF3366CC gives channels 0x33, 0x66 and 0xCC, and the result is 0x803366CC;
        // the input alpha is dropped.
        int Ro = (color >> 16) & 0xff;
        int Go = (color >> 8) & 0xff;
        int Bo = color & 0xff;

        int R = Math.max(Ro, 0);
        int G = Math.max(Go, 0);
        int B = Math.max(Bo, 0);
        // 128 << 24 sets the top bit, so the returned int is negative, as any ARGB value with
        // alpha 128 or more is.
        int newColor = (128 << 24) | (R << 16) | (G << 8) | B;

        return newColor;
    }


    public ColorStateList buttonColorStates() {
        // All four pressed and enabled pairs are listed, so exactly one matches: disabled views
        // show gray7 whether pressed or not, and only an enabled pressed view shows the dim color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_pressed, -android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, // enabled
                new int[]{android.R.attr.state_pressed, -android.R.attr.state_enabled}, // disabled highlighted
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, // pressed
        };

        int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.gray7),
                mainColor(),
                ContextCompat.getColor(context, R.color.gray7),
                mainDimColor(),
        };

        return new ColorStateList(states, colors);
    }


    /**
     * @return main color when not pressed, dim color when pressed
     */
    public ColorStateList pressedColorStates() {
        // Complementary specs, so order does not matter; tintDrawable relies on this list for its
        // press feedback.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_pressed},
        };

        int[] colors = new int[]{
                mainColor(),
                mainDimColor(),
        };

        return new ColorStateList(states, colors);
    }

    //endregion

    //region Utilities

    /**
     * @param drawableResId : Must be a {@link BitmapDrawable}
     */
    public StateListDrawable circleIconDrawable(int size, int drawableResId) {
        // Builds three size-by-size ovals with AppUtils.createSizedShape and stacks the centered
        // icon on them, one layer list per state.
        Resources resources = context.getResources();
/*
          Three shapes
        - Enabled one
        - Pressed overlay
        - Disabled one */
        GradientDrawable mCircleShapedEnabledSolid, mCircleShapedPressed, mCircleShapedDisabledSolid;

        mCircleShapedEnabledSolid =
                AppUtils.createSizedShape(ShapeType.OVAL,
                                          size,
                                          size,
                                          mainColor(),
                                          resources);

        mCircleShapedPressed =
                AppUtils.createSizedShape(ShapeType.OVAL,
                                          size,
                                          size,
                                          ContextCompat.getColor(context, R.color.semitransparentBlack),
                                          resources);

        // Disabled color
        mCircleShapedDisabledSolid =
                AppUtils.createSizedShape(ShapeType.OVAL,
                                          size,
                                          size,
                                          ContextCompat.getColor(context, R.color.gray),
                                          resources);

 /*Button states: enabled draws the main color circle,
        pressed adds a semitransparent black overlay,
        disabled draws a gray circle
        */

        int resId = drawableResId;
        // The cast throws ClassCastException for a resource that is not a bitmap, such as a vector
        // drawable; the one icon instance is shared by all three layer lists.
        BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(context, resId);
        icon.setGravity(Gravity.CENTER);

        Drawable[] layerShapeIconEnabled = {mCircleShapedEnabledSolid, icon};
        // The overlay comes last, so it darkens the icon as well as the circle while pressed.
        Drawable[] layerShapeIconPressed = {mCircleShapedEnabledSolid, icon, mCircleShapedPressed};
        Drawable[] layerShapeIconDisabled = {mCircleShapedDisabledSolid, icon};

        LayerDrawable layerDrawable1 = new LayerDrawable(layerShapeIconEnabled);

        LayerDrawable layerDrawable2 = new LayerDrawable(layerShapeIconPressed);

        LayerDrawable layerDrawable3 = new LayerDrawable(layerShapeIconDisabled);

        // A view that is disabled yet pressed matches none of the three specs.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, layerDrawable1);

        states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, layerDrawable2);

        states.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_pressed}, layerDrawable3);

        return states;
    }

    /**
     * Skips a null view, an empty URL and the text null in any letter case; otherwise Picasso
     * loads the URL into the view, with the URL as its stable cache key and no callback.
     */
    public void loadLogo(Activity ctx, ImageView imgLogo) {

        // logoUrl is read here for the log and again below, so each call reads the preferences
        // twice.
        String s = "getlogo = -" + logoUrl() + "-";
        LogUtils.log("setLogo", s);

        if (imgLogo == null) {
            return;
        }

        String logoPath = logoUrl();

        if (!com.google.common.base.Strings.isNullOrEmpty(logoPath) && !(logoPath.equalsIgnoreCase("null"))) {
            RequestCreator load = // Load from URL into ImageView
                    Picasso.with(ctx).load(logoPath);

            load.stableKey(logoPath);
            load.into(imgLogo, null);
        }

    }

    //endregion
}
