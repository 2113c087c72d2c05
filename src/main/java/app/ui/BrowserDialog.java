/*
 * Shows a full-screen dialog whose WebView loads the URL passed in the "url_argument" argument,
 * sending PDF links through an embedded document viewer first. onCreateDialog wires everything
 * together. The WebView client hides the loading overlay once a page finishes. The overflow text
 * opens a popup whose item clicks go to OpenInBrowserListener. The cross image and the Back key
 * close the dialog, but Back first walks the WebView history and dismisses only when there is
 * nothing to go back to. On dismiss, a bodyLayout assigned by the caller is told to reset its
 * browser and the reference is dropped.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.OpenInBrowserListener;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.customparts.ScLearningTextBodyLayout;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * 引数で渡されたURLをWebViewで表示するダイアログです。
 */
public class BrowserDialog extends DialogFragment {

    /**
     * Starts as the argument value; for PDF links it is replaced by the viewer-prefixed form
     * before loading.
     */
    public String url;

    /**
     * Assigned from outside this class; onDismiss calls resetBrowser on it and then clears it, so
     * each assignment is reset at most once.
     */
    public ScLearningTextBodyLayout bodyLayout;

    // browser
    public WebView webView;
    /**
     * Overlay shown while loading; BrowserPageClient hides it, so this field must be assigned
     * before a page can finish loading.
     */
    public RelativeLayout loadingLayout;
    public TextView overflowMenu;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment was created without an arguments Bundle.
        url = getArguments().getString("url_argument");

        Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, otherwise the window
        // rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cp_dialog__g3_browser);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // browser

        webView = (WebView)dialog.findViewById(R.id.g3browser_webview);

        webView.setWebViewClient(new BrowserPageClient());
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Checks both "pdf" and "PDF", so either casing is treated as a PDF.
        boolean isPdf = AppUtils.matchesFileExtension(url, "pdf") || AppUtils.matchesFileExtension(url, "PDF");
        if (isPdf) {
            final String PDF_VIEWER = "https://docs.google.com/gview?embedded=true&url=";
            // The contains check stops the viewer prefix from being added twice when the argument
            // is already a viewer link.
            if (!url.contains(PDF_VIEWER)) {
                url = PDF_VIEWER + url;
            }
        }

        webView.loadUrl(url);

        final Typeface iconFont = AppUtils.loadIconFont(getActivity());
        overflowMenu = (TextView)dialog.findViewById(R.id.g3browser_overflowMenu);
        overflowMenu.setTypeface(iconFont);
        overflowMenu.setText(String.valueOf((char)0xF142));
        final Activity activity = getActivity();
        final PopupMenu popupMenu = new PopupMenu(activity, overflowMenu);
        popupMenu.getMenuInflater().inflate(R.menu.overflow_browser, popupMenu.getMenu());
        // Menu item clicks go to OpenInBrowserListener, which is given the WebView and activity so
        // it can act on the page being shown.
        popupMenu.setOnMenuItemClickListener(new OpenInBrowserListener(webView, activity));
        overflowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });

        ImageView headerCrossImage = (ImageView)dialog.findViewById(R.id.g3browser_headerCrossImage);
        // Any touch event on the cross, including the first press, dismisses at once and is
        // consumed.
        headerCrossImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                dialog.dismiss();
                return true;
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            // The dialog parameter here is the DialogInterface passed in and shadows the local
            // Dialog.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release is acted on, so one Back press moves back one page or
                // closes once; the DOWN event returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    boolean canGoBack = webView.canGoBack();
                    if (canGoBack) {
                        webView.goBack();
                    }
                    else {
                        dialog.dismiss();
                    }

                    // Consuming the Back release stops the dialog's default cancel from also
                    // running.
                    return true;
                }

                return false;
            }
        });

        loadingLayout = (RelativeLayout)dialog.findViewById(R.id.g3browser_loading);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (this.bodyLayout != null) {
            this.bodyLayout.resetBrowser();
            this.bodyLayout = null;
        }
    }

    private class BrowserPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished load, including later navigations; nothing in this class
            // shows the overlay again.
            BrowserDialog.this.loadingLayout.setVisibility(View.GONE);
        }
    }
}
