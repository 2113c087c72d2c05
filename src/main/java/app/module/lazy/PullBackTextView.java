/*
 * Builds a hidden, centred label of white text on black and moves it between two positions inside
 * a RelativeLayout parent. The constructor records the screen size as if the device were in
 * portrait. getPulledParams tracks the pulled flag and returns the view's own LayoutParams,
 * rearranged by getDefaultParams or getPulledLayoutParams. applyTextWidth then sets the width and
 * height on that same object.
 */
package app.module.lazy;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

public class PullBackTextView extends AppCompatTextView {
    public int displayHeight;
    public int displayWidth;
    public boolean isPulled;

    public PullBackTextView(Context context) {
        super(context, null, 0);


        Configuration config = getResources().getConfiguration();
        int device_orientation = config.orientation;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point disp = new Point();
        wm.getDefaultDisplay().getSize(disp);
        // Swapping by orientation makes displayHeight the portrait height and displayWidth the
        // portrait width either way: a 1080x1920 portrait or a 1920x1080 landscape display both
        // give 1920 and 1080. The values are not updated after construction.
        displayHeight = device_orientation == Configuration.ORIENTATION_PORTRAIT ?
                disp.y : disp.x;
        displayWidth = device_orientation == Configuration.ORIENTATION_PORTRAIT ?
                disp.x : disp.y;

        this.setGravity(Gravity.CENTER);
        Resources resources = getResources();
        this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        int vpad = resources.getDimensionPixelSize(R.dimen.scBackTextVerticalPadding);
        int hpad = resources.getDimensionPixelSize(R.dimen.scBackTextHorizontalPadding);
        this.setPadding(hpad, vpad, hpad, vpad);
        this.setText(resources.getString(R.string.scPullCard));
        this.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        this.setVisibility(GONE);

        isPulled = false;
    }

    /**
     * @param pulled 引っ張り状態ならtrue
     * @return 引っ張り状態に応じたLayoutParamsを返す
     */
    public RelativeLayout.LayoutParams getPulledParams(boolean pulled) {
        // A repeated pulled request returns the current params unchanged. Any other call records
        // the new state and rebuilds the params, so unpulling always resets the rules and margins.
        if (isPulled && pulled) {
            return (RelativeLayout.LayoutParams)getLayoutParams();
        } else {
            isPulled = pulled;
        }
        return isPulled ? getPulledLayoutParams() : getDefaultParams();
    }

    /**
     * 表示メッセージをviewの幅に収まるように設定する。
     * 親がRelativeLayoutでなければClassCastExceptionを投げる。
     */
    public void applyTextWidth(boolean pulled) {
        ViewGroup parent = (ViewGroup)this.getParent();
        // The instanceof test also covers null; both cases throw before any params are cast.
        if (parent == null || !(parent instanceof RelativeLayout)) {
            String parentClass = parent != null ? parent.getClass().getName() : "null";
            throw new ClassCastException("親がRelativeLayoutの時しか受け付けないぞ！ parent class:" + parentClass);
        }

        RelativeLayout.LayoutParams params = getPulledParams(pulled);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = getResources().getDimensionPixelSize(R.dimen.scPullToBackTextWidth);
    }

    public RelativeLayout.LayoutParams getDefaultParams() {
        RelativeLayout.LayoutParams relativeParams =
                (RelativeLayout.LayoutParams)getLayoutParams();
        // Passing 0 to addRule removes that rule, so these lines clear the pulled position before
        // the default one is applied.
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        relativeParams.leftMargin = 0;
        relativeParams.bottomMargin = 0;
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Configuration config = getResources().getConfiguration();
        int device_orientation = config.orientation;
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Both cases give a quarter of the current screen height: with the sizes above, 1920/4 =
        // 480 in portrait and 1080/4 = 270 in landscape. Other orientations keep a zero margin.
        switch (device_orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                relativeParams.bottomMargin = displayHeight / 4;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                relativeParams.bottomMargin = displayWidth / 4;
                break;
            default:
                break;
        }
        return relativeParams;
    }

    /** 引っ張り状態の設定 */
    public RelativeLayout.LayoutParams getPulledLayoutParams() {
        // 一旦ルールとマージンを外す
        RelativeLayout.LayoutParams relativeParams =
                (RelativeLayout.LayoutParams)getLayoutParams();
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        relativeParams.leftMargin = 0;
        relativeParams.bottomMargin = 0;
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

        // 寄る場所を計算
        int pullToBackWidth = getResources().getDimensionPixelSize(R.dimen.scPullToBackTextWidth);
        // In landscape the long side is horizontal, so displayHeight/4 is the centre of the left
        // half, and the label is centred there. For example, 1920 and a 600 px width give 480 -
        // 300 = 180.
        int relativeScreenHeight = displayHeight / 2;
        if(relativeScreenHeight > pullToBackWidth){
            relativeParams.leftMargin = displayHeight / 4 - pullToBackWidth /2;
        } else {
            // When half the long side is not wider than the label, the label is shrunk to that
            // half and placed at the left edge.
            this.setMaxWidth(relativeScreenHeight);
            this.setWidth(relativeScreenHeight);
            relativeParams.leftMargin = 0;
        }
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin is a quarter of the portrait width, 270 for a 1080 px width.
        relativeParams.bottomMargin = displayWidth / 4;

        return relativeParams;
    }
}
