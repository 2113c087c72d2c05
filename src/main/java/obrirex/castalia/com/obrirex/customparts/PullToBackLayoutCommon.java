/*
 * Moves a content child down as the user drags from the top of an inner ScrollView, fades in a
 * hint text while dragging, and, on a release far enough down, calls the back handler and settles
 * into a loading position with a progress bar. dispatchTouchEvent passes every event to a
 * GestureDetector. Its onScroll turns the vertical drag into a negative offsetY and a state, and
 * updateViewState then places child 1 at top -offsetY and updates the hint. On release,
 * startBackScroll posts a BackScroller that moves offsetY back toward zero through pullBy,
 * stopping near 100 when the state becomes LOADING and going all the way to zero after a short
 * pull. setScBackText must be called before the first touch, because updateViewState and the
 * release path read the hint view without a null check.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import app.home.PullToBackHandler;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * {@link ScrollView}の中身を
 * 引っ張って指定の位置で放すと処理が行われるレイアウト
 */
public class PullToBackLayoutCommon extends RelativeLayout
        implements GestureDetector.OnGestureListener {

    /**
     * onPullBackTriggered runs when the pull is released past the threshold; updateViewState and
     * pullBy cast the handler to PullToBackHandler, so any handler passed in must be one or the
     * cast throws.
     */
    public interface BackHandler {
        void onPullBackTriggered();
    }

    /**
     * The states are idle, dragging within the threshold (PULLING_TO), released within it
     * (RELEASED_TO), dragged past it (STARTING_TO), released past it (STARTING_BACK), and LOADING;
     * the code only compares them for equality, so their numeric order does not matter.
     */
    private static final int STATE_READY_TO_START = 1;

    private static final int STATE_PULLING_TO = 2;

    private static final int STATE_RELEASED_TO = 3;

    private static final int STATE_STARTING_BACK = 5;
    private static final int STATE_STARTING_TO = 4;
    private static final int STATE_LOADING = 6;

    public GestureDetector gestureDetector;
    public TextView scBackText;
    public BackHandler backHandler;
    public String title;
    /**
     * When true, updateViewState leaves the hint hidden while dragging; it is set through
     * setTestSet.
     */
    public boolean testSet = false;
    /**
     * Mirrors the hint view's visibility, so updateViewState can switch the hint to VISIBLE once
     * per drag rather than on every move.
     */
    public int scBackTextVisibility;
    /**
     * Becomes true the first time the back handler fires, so repeated updates in the releasing
     * state call it only once; setIsExecutedBack(false) rearms it.
     */
    public boolean isExecutedBack;
    /**
     * When false, dispatchTouchEvent skips gesture handling and passes events straight to the
     * superclass.
     */
    public boolean enabled;
    public Context context;
    public BackScroller scroller;
    public int state;
    /**
     * Returned from dispatchTouchEvent while loading, and it gates pullBy in the idle state;
     * startBackScroll sets it true, and BackScroller stores whether the last frame was still past
     * 100.
     */
    public boolean canPull;
    /**
     * Pull distance, zero or negative. The content is laid out at top -offsetY, so -60 puts it 60
     * down.
     */
    public int offsetY;
    public ProgressBar progressBar;
    /**
     * Fraction left over from halving drag distances in onScroll, carried into the next event so
     * that slow drags still move the content.
     */
    private float pullRemainder;

    /**
     * Replays a Scroller animation one frame at a time, turning each change in the scroller's x
     * into a pullBy amount; x serves only as a one-dimensional counter for the vertical offset.
     */
    public class BackScroller implements Runnable {
        public Scroller scroller;
        public int lastX;

        public BackScroller() {
            final Context context = getContext();
            this.scroller = new Scroller(context);
        }

        public void run() {
            // LOADING is entered on the first frame that starts with |offsetY| at most 100; the value
            // computed on the last frame is stored in the canPull field.
            boolean canPull = Math.abs(offsetY) > 100;
            final Scroller scroller = this.scroller;
            final boolean morePending = scroller.computeScrollOffset();
            final int newX = scroller.getCurrX();
            // x runs from 0 toward a negative end, so lastX - newX is positive and pullBy moves
            // offsetY up toward zero; x going 0, -40, -90 gives amounts of 40 and then 50.
            final int direction = lastX - newX;
            pullBy(direction, canPull);
            updateViewState();
            if (morePending) {
                // lastX has to advance before reposting, or the next frame would reapply the whole
                // distance covered so far.
                lastX = newX;
                post(this);
            } else {
                PullToBackLayoutCommon.this.canPull = canPull;
                removeCallbacks(this);
            }
        }
    }

    public PullToBackLayoutCommon(Context context) {
        this(context, null);
    }

    public PullToBackLayoutCommon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToBackLayoutCommon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        Context ctx = getContext();
        // The inflated layout becomes child 0 and stays GONE. The pulled content is read as child
        // 1 everywhere, so a second child must exist before any touch or layout.
        View content = LayoutInflater.from(ctx).inflate(R.layout.cp_sc__pull_to_back_layout, null);
        content.setVisibility(GONE);
        this.addView(content);

        // 読み込み中表示用のプログレスバーを用意する
        FrameLayout.LayoutParams commandBarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        commandBarParams.gravity = Gravity.CENTER_VERTICAL;

        // The bar is created here but is added as a child only when the LOADING state is first
        // drawn.
        progressBar = new ProgressBar(ctx);
        progressBar.setPadding(10, 10, 10, 10);
        progressBar.setLayoutParams(commandBarParams);

        enabled = true;
        isExecutedBack = false;
        gestureDetector = new GestureDetector(this.context, this);
        scroller = new BackScroller();

        state = STATE_READY_TO_START;
        setDrawingCacheEnabled(true);
        setClipChildren(true);
        // With long press off, GestureDetector keeps delivering onScroll when a finger rests
        // before pulling.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setBackScHandle(BackHandler handler) {
        this.backHandler = handler;
    }

    /**
     * Resets the hint to fully transparent and GONE.
     */
    public void setScBackText(TextView text) {
        this.scBackText = text;
        setScBackTextAlpha(0);
        scBackTextVisibility = View.GONE;
        scBackText.setVisibility(scBackTextVisibility);
    }

    /**
     * Rewrites the hint's text color with the given alpha (0 to 255), keeping its red, green and
     * blue; the background is reset and then recolored with the same alpha.
     */
    private void setScBackTextAlpha(int alpha) {
        scBackText.setBackgroundColor(Color.alpha(0));
        ColorDrawable backgroundColor = (ColorDrawable) scBackText.getBackground();
        int color = backgroundColor.getColor();
        scBackText.setBackgroundColor(
                Color.argb(alpha, Color.red(color),
                        Color.green(color),
                        Color.blue(color))
        );
        int textColor = scBackText.getCurrentTextColor();
        scBackText.setTextColor(
                Color.argb(alpha, Color.red(textColor),
                        Color.green(textColor),
                        Color.blue(textColor))
        );
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Applies the current state to the views. Each moving state shifts child 1 by the gap between
     * its top and -offsetY, so repeated calls with an unchanged offset move nothing.
     */
    public final void updateViewState() {
        View content = this.getChildAt(1);
        if (title == null) {
            title = "";
        }
        switch (state) {
            case STATE_READY_TO_START://引っ張れる状態
                setScBackTextAlpha(0);
                scBackTextVisibility = View.GONE;
                scBackText.setVisibility(scBackTextVisibility);
                break;
            case STATE_PULLING_TO:
            case STATE_RELEASED_TO: {
                // The hint fades in with the pull: offsetY -40 gives alpha 102, and -100 reaches
                // the full 255.
                int alpha = (int) (-offsetY * 2.55f);
                int offsetBy = -offsetY - content.getTop();
                content.offsetTopAndBottom(offsetBy);
                progressBar.setVisibility(View.GONE);
                setScBackTextAlpha(alpha);
                if (scBackTextVisibility == View.GONE
                        && !testSet) {
                    scBackTextVisibility = View.VISIBLE;
                    scBackText.setVisibility(scBackTextVisibility);

                }
                // Swaps the hint back to the pull prompt once the drag returns within the
                // threshold; STARTING_TO makes the opposite swap.
                if (scBackText.getText().toString().equalsIgnoreCase(context.getString(R.string.scReleaseToBack))) {
                    scBackText.setText(context.getString(R.string.scPullCard));
                }
                break;
            }//画面が引っ張られている状態
            case STATE_STARTING_TO: {
                int offsetBy = -offsetY - content.getTop();
                content.offsetTopAndBottom(offsetBy);
                progressBar.setVisibility(View.GONE);
                if (scBackText.getText().toString().equalsIgnoreCase(context.getString(R.string.scPullCard))) {
                    scBackText.setText(context.getString(R.string.scReleaseToBack));
                }
                break;
            }
            case STATE_STARTING_BACK: { //引っ張って離した状態
                // This fires on the release itself, because dispatchTouchEvent calls this method
                // whenever the content is still displaced; pullBy holds the same guarded call for
                // the animation path.
                if (backHandler != null && !isExecutedBack) {
                    ((PullToBackHandler) backHandler).onPullBackTriggered();
                    setScBackTextAlpha(0);
                    isExecutedBack = !isExecutedBack;
                }
                break;
            }
            case STATE_LOADING: { //読み込み中にする
                int offsetBy = -offsetY - content.getTop();
                content.offsetTopAndBottom(offsetBy);
                // The bar goes in after the pulled content, so that stays child 1.
                if (progressBar.getParent() == null) {
                    addView(progressBar);
                }
                if (progressBar.getVisibility() != VISIBLE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }

        this.invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.dispatchTouchEvent(event);
        }
        boolean handled;
        handled = canPull;

        //ジェスチャー検出にイベントを渡す
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                View content = this.getChildAt(1);
                int vis = content.getVisibility();
                int top = content.getTop();
                if (top != 0) {
                    updateViewState();
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                // Release turns each dragging state into its released counterpart: within the
                // threshold it becomes RELEASED_TO, and past it STARTING_BACK.
                if (state == STATE_PULLING_TO) {
                    state = STATE_RELEASED_TO;
                }
                if (state == STATE_STARTING_TO) {
                    state = STATE_STARTING_BACK;
                }
                if (offsetY < 0) {
                    switch (state) {
                        case STATE_RELEASED_TO:
                            // Exactly 100 is the one offset that reaches RELEASED_TO, since
                            // onScroll uses <= 100, yet counts as past the threshold here.
                            if (Math.abs(offsetY) >= 100) {
                                state = STATE_STARTING_BACK;
                            }
                            startBackScroll();
                            setScBackTextAlpha(0);
                            scBackTextVisibility = View.GONE;
                            scBackText.setVisibility(scBackTextVisibility);
                            // Leaves the release prompt in place; on the next drag,
                            // updateViewState swaps it back to the pull prompt while within the
                            // threshold.
                            scBackText.setText(context.getString(R.string.scReleaseToBack));
                            break;
                        case STATE_STARTING_BACK:
                            state = STATE_STARTING_BACK;
                            startBackScroll();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        if (state != STATE_LOADING)
            handled = super.dispatchTouchEvent(event);
        View content = this.getChildAt(1);
        int top = content.getTop();
        // While the content is displaced, the same event object is changed to ACTION_CANCEL and
        // sent to the children, so they drop the gesture instead of scrolling or clicking under
        // the pull.
        if (top != 0) {
            event.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(event);
            updateViewState();
        }

        return handled;

    }

    /**
     * Starts a 300 ms animation that carries offsetY toward zero in pullBy steps; offsetY -150
     * gives dx -150, so the frames add up to +150.
     */
    public final void startBackScroll() {
        int start = -offsetY;
        if (start == 0) {
            // 移動量が0にならないようにする
            -- start;
        }
        int dx = -start;
        final BackScroller scroller = this.scroller;
        // Removing pending callbacks first keeps two animations from stepping offsetY at once, and
        // lastX is zeroed to match the scroller's new start.
        removeCallbacks(scroller);
        scroller.lastX = 0;
        int duration = 300;
        scroller.scroller.startScroll(0, 0, dx, 0, duration);
        canPull = true;
        post(this.scroller);
    }

    /**
     * Adds amount to offsetY only when idle (and the canPull field allows it), or in STARTING_BACK
     * or RELEASED_TO; the canPull argument tells whether the offset was still past 100 at the
     * start of the frame.
     */
    public void pullBy(float amount, boolean canPull) {
        int state = this.state;
        if (state == STATE_READY_TO_START) {
            if (this.canPull) {
                offsetY += amount;
            }
        } else {
            if (!canPull) {
                // When a pull released past the threshold comes within 100, it switches to
                // LOADING, which also stops further offset changes, so the content rests about 100
                // down.
                if (state == STATE_STARTING_BACK) {
                    this.state = STATE_LOADING;
                    if (backHandler != null && !isExecutedBack) {
                        ((PullToBackHandler) backHandler).onPullBackTriggered();
                        setScBackTextAlpha(0);
                        isExecutedBack = !isExecutedBack;
                    }
                }
            }
            state = this.state;
            if (state == STATE_STARTING_BACK || state == STATE_RELEASED_TO) {
                offsetY += amount;
            }
        }
    }

    private int getScrollRange() {
        return 0;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Child 1 is laid out at full size and shifted down by -offsetY; child 0 stays GONE; the
        // progress bar, once added, covers the whole layout.
        final View children = this.getChildAt(1);
        children.layout(0, -offsetY,
                getMeasuredWidth(),
                getMeasuredHeight() - offsetY);
        if (progressBar.getParent() == this) {
            progressBar.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Pulls only while the inner ScrollView is scrolled to its top, and this layout must contain a
     * ScrollView with that id.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        ScrollView scroll = (ScrollView) findViewById(R.id.scCardBodyScroll);
        if (scroll.getChildCount() == 0)
            return false;
        if (scroll.getScrollY() == 0) {
            if (scroll.getChildAt(0).getTop() != 0) {
                return false;
            }
            // Applies half the drag and carries the fraction: distanceY -3 twice gives steps of -1
            // and then -2. Dragging down gives a negative distanceY, so offsetY goes negative.
            float delta = (distanceY / 2) + pullRemainder;
            int step = (int) delta;
            pullRemainder = delta - step;
            offsetY += step;
            // The clamp keeps an upward drag from pushing the content above its resting position.
            if (offsetY > 0) {
                offsetY = 0;
            }
            if (Math.abs(offsetY) <= 100) {
                state = STATE_PULLING_TO;
            } else {
                state = STATE_STARTING_TO;
            }
            updateViewState();
        }
        return false;

    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void setTestSet(boolean b) {
        testSet = b;
    }

    /**
     * Passing false rearms the handler and returns to PULLING_TO, redrawing at the current offset;
     * passing true only records the flag.
     */
    public void setIsExecutedBack(boolean isExecutedBack) {
        this.isExecutedBack = isExecutedBack;
        if (!isExecutedBack) {
            state = STATE_PULLING_TO;
            updateViewState();
        }
    }
}
