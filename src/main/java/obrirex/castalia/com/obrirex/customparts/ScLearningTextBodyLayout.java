/*
 * Shows a study card's title and body, either as plain text or as HTML in a web view, and reacts
 * to taps on that HTML. settingTextInStudyCard takes the card's last module, rewrites
 * fill-in-the-blank text with the help of blankToken, and passes the result to showBody. showBody
 * records contentType and switches which body view is visible. In HTML mode, tapping an image
 * opens a full-screen zoom overlay, and link loads are routed to openLink, which shows a
 * BrowserDialog at most once until resetBrowser clears browserHolder. setActivity and
 * setOnSetCardHeightListener must be called first, because the image overlay, link handling and
 * onMeasure all read those fields.
 */
package obrirex.castalia.com.obrirex.customparts;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.courses.model.Card;
import app.courses.model.Module;
import app.parser.AppUtils;
import app.common.activity.ActivityHolder;
import app.study.nav.log.LogUtils;
import app.swipe.CancelAction;
import app.swipe.DismissAction;
import app.swipe.HideAction;
import app.swipe.ResetAction;
import app.swipe.DragListener;
import app.swipe.SwipeDismisser;
import app.swipe.RestoreAction;
import app.ui.BrowserDialog;
import touch.view.SwipeView;

import obrirex.castalia.com.obrirex.StudyCardActivityNeo;
import obrirex.castalia.com.obrirex.TestSetActivityNeo;
import obrirex.castalia.com.obrirex.customparts.studycard.StudyCardTextWebView;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * 学習カードのテキストを表示するためのViewクラス
 */

public class ScLearningTextBodyLayout extends RelativeLayout {
    /**
     * Supplies the card height that onMeasure uses as a lower bound for this layout's height,
     * after subtracting the title's height.
     */
    public interface CardHeightProvider {
        int getCardHeight();
    }

    /**
     * Set by openLink while a browser dialog is open and checked there, so a second link tap shows
     * no second dialog until resetBrowser sets it back to null.
     */
    public ActivityHolder browserHolder;
    public TextView titleView;
    public TextView plainBodyView;
    public StudyCardTextWebView htmlBodyView;

    /**
     * Read by the image overlay and by link handling. No constructor sets it, so setActivity must
     * run before the HTML body is tapped.
     */
    public Activity activity;
    public int counter = 0;
    /**
     * Body type last passed to showBody: 0 is plain text and 1 is HTML. setTextHeight only acts
     * while it is 0, and it defaults to 0 until showBody runs.
     */
    public int contentType;
    public boolean hasVideo = false;
    public boolean isSplitLayout = false;

    public CardHeightProvider cardHeightListener;

    //コンストラクタ
    public ScLearningTextBodyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor reaches this call, so the three child views exist before any setter or
        // showBody can use them.
        initViews();
    }

    //コンストラクタ
    public ScLearningTextBodyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //コンストラクタ
    public ScLearningTextBodyLayout(Context context) {
        this(context, null);
    }

    //表示するビューの初期化処理
    public void initViews() {
        // The merge layout is inflated with attachToRoot true, so its views become direct children
        // of this layout and the lookups below find them through the returned view.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        //cp_sc__learning_text_body_mergeを取得
        View layout = inflater.inflate(R.layout.cp_sc__learning_text_body_merge, this, true);
        //各idのViewを取得
        titleView = (TextView) layout.findViewById(R.id.textTitle);
        plainBodyView = (TextView) layout.findViewById(R.id.textPlaneBody);
        htmlBodyView = (StudyCardTextWebView) layout.findViewById(R.id.textHTMLBody);
    }

    /**
     * テキスト表示領域を初期化します。
     */
    public void resetBrowser() {
        // ブラウザを開く必要がなくなったら、タッチイベント制御を外部リンクを開くように戻します。
        this.installLinkTouchListener();
        // The normal touch handling is put back before the holder is cleared, and from then on
        // openLink may open a new dialog.
        this.browserHolder = null;
    }

    /**
     * On each finger-up over an image, builds two in-app windows: a dark shade sized to the
     * display and, above it, a zoomable SwipeView that loads the image. The listener always
     * returns false, so the WebView still gets every touch for its own scrolling and link
     * handling.
     */
    public void installLinkTouchListener() {
        this.htmlBodyView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is checked, so the hit test reflects the element under the finger
                // when it lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    WebView.HitTestResult result = ScLearningTextBodyLayout.this.htmlBodyView.getHitTestResult();
                    if (result != null) {
                        int type = result.getType();
                        LogUtils.log("MainActivity : ", "setOnTouchListener type=" + type);
                        // 画像がタップされた場合は、拡大表示用のビューを画面に重ねて表示します
                        if (type == WebView.HitTestResult.IMAGE_TYPE) {
                            // For IMAGE_TYPE, getExtra holds the image URL, which is normalized
                            // before loading below.
                            String url = result.getExtra();
                            LogUtils.log("MainActivity : ", "アンカーURL = " + url);
                            SwipeDismisser dismisser = new SwipeDismisser();
                            Activity activity = ScLearningTextBodyLayout.this.activity;

                            // 背面の暗幕
                            dismisser.imageView = new ImageView(activity);
                            dismisser.imageView.setImageResource(R.drawable.black_64x64);
                            dismisser.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                            Display display = windowManager.getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            int height = size.y;
                            WindowManager.LayoutParams shadeParams = new WindowManager.LayoutParams();
                            shadeParams.gravity = Gravity.CENTER;
                            shadeParams.x = 0;
                            shadeParams.y = 0;
                            shadeParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            shadeParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                            shadeParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                            shadeParams.format = PixelFormat.TRANSLUCENT;
                            // In-app windows: an overlay window needs a permission the app doesn't ask for.
                            shadeParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                            // This assignment replaces the flags set a few lines above.
                            // NOT_TOUCH_MODAL sends touches outside the window to the windows
                            // behind it, and NOT_FOCUSABLE leaves key input with the activity.
                            shadeParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                            shadeParams.width = width;
                            shadeParams.height = height;
                            windowManager.addView(dismisser.imageView, shadeParams);
                            // The animator targets full opacity for the shade but is only created
                            // here and not started.
                            dismisser.fadeAnimator = ObjectAnimator.ofFloat(dismisser.imageView, "alpha", 1.0F);

                            // 画像の表示
                            WindowManager.LayoutParams contentParams = new WindowManager.LayoutParams();
                            contentParams.gravity = Gravity.CENTER;
                            contentParams.x = 0;
                            contentParams.y = 0;
                            contentParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            contentParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                            contentParams.flags = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
                            contentParams.format = PixelFormat.TRANSLUCENT;
                            contentParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                            // As with the shade, these flags replace
                            // FLAG_ALLOW_LOCK_WHILE_SCREEN_ON set just above.
                            contentParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                            dismisser.activity = activity;
                            // Only a StudyCardActivityNeo gets the back and stop listeners.
                            // From other activities the overlay is shown without them.
                            if (activity instanceof StudyCardActivityNeo) {
                                StudyCardActivityNeo studyCardActivity = (StudyCardActivityNeo) activity;
                                studyCardActivity.setBackListener(new DismissAction(dismisser));
                                studyCardActivity.setStopListener(new HideAction(dismisser));
                            }
                            dismisser.loaderManager = activity.getLoaderManager();
                            WindowManager contentWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                            Display contentDisplay = contentWindowManager.getDefaultDisplay();
                            Point contentSize = new Point();
                            contentDisplay.getSize(contentSize);
                            // dismissDistance is a static shared by every dismisser and is set to
                            // a quarter of the display height, for example 480 px on a 1920 px
                            // tall display.
                            SwipeDismisser.dismissDistance = contentSize.y / 4.0F;
                            dismisser.content = new SwipeView(activity);
                            // The zoom is limited to 0.8 to 2.5 times, and these limits are set
                            // before initScale and initTranslation run.
                            dismisser.content.setLimitScaleMax(2.5F);
                            dismisser.content.setLimitScaleMin(0.8F);
                            dismisser.content.initScale();
                            dismisser.content.initTranslation();
                            dismisser.content.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            dismisser.content.setUrl(AppUtils.normalizeUrl(url));
                            // The post-increment gives each overlay a fresh loader id, so an
                            // earlier loader is not reused. forceLoad starts the image load at
                            // once, and the SwipeView receives the loader callbacks.
                            dismisser.loaderManager.initLoader(SwipeDismisser.loaderId++, null, dismisser.content).forceLoad();
                            // Gesture wiring: a single tap dismisses, a pinch resets, a scroll
                            // drags through DragListener, a finger-down cancels and a finger-up
                            // restores.
                            dismisser.content.setSingleTapUpExecute(new DismissAction(dismisser));
                            dismisser.content.setPinchExecute(new ResetAction(dismisser));
                            SwipeView contentView = dismisser.content;
                            contentView.setScrollExecute(new DragListener(dismisser, contentView));
                            dismisser.content.setDownExecute(new CancelAction(dismisser));
                            dismisser.content.setUpExecute(new RestoreAction(dismisser));
                            // The content window is added after the shade, so it sits on top of
                            // it.
                            contentWindowManager.addView(dismisser.content, contentParams);
                            dismisser.slideAnimator = ObjectAnimator.ofFloat(dismisser.content, "translationY", 0.0F);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * 画面タッチを禁止します。
     */
    public void disableTouch() {
        // Consumes every touch, so nothing reaches the WebView. showBody with type 1 or
        // resetBrowser reinstalls the link and image listener.
        this.htmlBodyView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the width spec. The height is the larger of the web view's
        // measured height and the card height minus the title height; for example, a 300 px web
        // view, an 800 px card and a 100 px title give 700. The web view is used here even when
        // the plain-text body is the one shown.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);

        this.htmlBodyView.getMeasuredHeight();
        int textHeight = this.htmlBodyView.getMeasuredHeight();
        textHeight = Math.max(textHeight, this.cardHeightListener.getCardHeight() - this.titleView.getMeasuredHeight());
        this.setMeasuredDimension(specWidth, textHeight);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setIsSplitLayout(boolean isSplitLayout) {
        this.isSplitLayout = isSplitLayout;
    }

    public void setOnSetCardHeightListener(CardHeightProvider provider) {
        this.cardHeightListener = provider;
    }

    public void setTextHeight(int height) {
        // The minimum height is applied only to the plain-text view, so it has no effect while
        // HTML is shown.
        if (this.contentType == 0) {
            this.plainBodyView.setMinHeight(height);
        }
    }

    /**
     * 学習カードにテキストを設定します。
     *
     * @param card 現在表示中の学習カード
     */
    public void settingTextInStudyCard(Card card) {
        // The title is set before the module is read, so an unknown module type still updates it.
        this.titleView.setText(card.name);

        // Only the last module is shown, so modules must hold at least one entry. A type not
        // listed below updates the title but leaves the body views and contentType as they were.
        Module module;

        //現在表示している出題モジュール
        module = card.modules[card.modules.length - 1];

        //現在選択されているモジュールのtypeCode
        switch (module.type) {
            case "0":
                showBody(module.bodyType, module.bodyPlain, module.bodyHtml);
                break;

            case "50":
            case "51":
            case "52":
            case "60":
                showBody(module.bodyType, module.bodyPlain, module.bodyHtml);
                break;

            case "61":
            case "70": {
                // Types 61 and 70 pass bodyHtml through fixEmptyParagraphs before it is shown.
                String text = AppUtils.fixEmptyParagraphs(module.bodyHtml);
                showBody(module.bodyType, module.bodyPlain, text);
                break;
            }
            case "53": {
                // Type 53 takes its text from blankText instead of bodyHtml.
                String text = AppUtils.fixEmptyParagraphs(module.blankText);
                // 回答部分を削除したテキストを表示します。
                String fbb = this.blankToken(text);
                // The quoted token matches only the first blank's exact text, and replaceAll
                // removes every copy of it. For example, "A [[x]] B [[y]]" becomes "A  B [[y]]".
                text = text.replaceAll(fbb, "");
                showBody(module.bodyType, module.bodyPlain, text);
                break;
            }
            case "54":
            case "55": {
                String text = AppUtils.fixEmptyParagraphs(module.blankText);
                // Each pass replaces the first remaining "[[...]]" with a numbered label. The loop
                // stops once no "[[" is followed by a "]]", so "[[a]] and [[b]]" gets labels 1 and
                // 2.
                int numBlanks = 0;
                while (text.contains("[[") &&
                        text.substring(text.indexOf("[[") + 2).contains("]]")) {
                    // "[["から"]]"までを取得し連番に置換します
                    String fbb = this.blankToken(text);
                    text = text.replaceFirst(fbb, this.getResources().getString(R.string.scQuizFillBlankInputNumberTitle, (++numBlanks)));
                }
                showBody(module.bodyType, module.bodyPlain, text);
                break;
            }
        }
    }

    public void showBody(int type, String plain, String html) {
        // contentType is stored before the switch, so a type other than 0 or 1 changes it while
        // leaving both views as they were.
        this.contentType = type;
        switch (type) {
            case 0:
                this.plainBodyView.setVisibility(VISIBLE);
                this.htmlBodyView.setVisibility(GONE);
                this.plainBodyView.setText(plain);
                break;
            case 1:
                this.plainBodyView.setVisibility(GONE);

                // The first replacement adds word wrapping to an existing "p {" rule, and the
                // second adds a span rule at the start of the style block; each only takes effect
                // if that exact text is in the HTML.
                html = html.replace("p {", "p {\n            word-wrap: break-word;\n");
                html = html.replace("<style type=\"text/css\">", "<style type=\"text/css\">\nspan {\n" +
                        "            word-wrap: break-word;\n" +
                        "}");
                // ロングタッチ無効に
                this.htmlBodyView.setLongClickable(false);
                this.htmlBodyView.setFocusable(false);
                this.htmlBodyView.setFocusableInTouchMode(false);
                this.installLinkTouchListener();

                // Every navigation is sent to openLink, and returning true keeps the web view
                // itself from loading the URL.
                this.htmlBodyView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        openLink(activity, url);
                        return true;
                    }
                });

                // WebViewにHTMLの内容を表示させる
                this.htmlBodyView.loadDataWithBaseURL("about:blank", html, "text/html;charset=utf-8", "UTF-8", null);
                break;
        }

    }

    public void openLink(Activity activity, String url) {
        // Links are ignored inside TestSetActivityNeo, and the browserHolder check lets only one
        // dialog open at a time.
        if (activity instanceof TestSetActivityNeo) {
            return;
        }
        if (this.browserHolder != null) {
            return;
        }

        this.browserHolder = new ActivityHolder();
        this.browserHolder.activity = activity;
        if (this.browserHolder.activity instanceof StudyCardActivityNeo) {
            ((StudyCardActivityNeo) this.browserHolder.activity).resetTextBody();
        } else if (this.browserHolder.activity instanceof TestSetActivityNeo) {
            return;
        }
        BrowserDialog bd = new BrowserDialog();
        // The dialog gets a reference back to this layout, and the URL is passed under the key
        // "url_argument".
        bd.bodyLayout = this;
        Bundle args = new Bundle();
        args.putString("url_argument", url);
        bd.setArguments(args);
        bd.show(this.browserHolder.activity.getFragmentManager(), "browser");
    }

    /**
     * 最初の穴埋め部分（"[["～"]]"）を、正規表現として使えるようにエスケープして抜き出します
     *
     * @param since 対象の文字列
     * @return 抜き出した文字列
     */
    public final String blankToken(String since) {
        // Takes the text from the first "[[" to the first "]]" after it. If another "[[" lies
        // inside, it recurses past the outer "[[", so "[[a [[b]]" yields "[[b]]". The input must
        // contain "[[" followed somewhere by "]]", or substring throws.
        int begin = since.indexOf("[[");
        String token = since.substring(begin, since.substring(begin).indexOf("]]")
                + 2 + begin);

        if (token.substring(2, token.length() - 2).contains("[[")) {
            return this.blankToken(token.substring(2));
        } else {
            // Quoted for use as a regex, so "[[3.5]]" or "[[a (b)]]" match only themselves.
            return java.util.regex.Pattern.quote(token);
        }
    }
}
