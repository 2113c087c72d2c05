/*
 * Full-screen, title-less dialog whose WebView shows an HTML page bundled in the app's assets. No
 * buttons are wired, so it closes through the dialog's default cancel handling.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * アプリケーションに適用したOSSライセンス表記を表示するダイアログです。
 * 内部的にはWebViewで内包されたHTMLをアセットから読み込むように構成されています。
 *
 */
public class LicensesDialog extends DialogFragment {

    // layout
    public WebView licensesWebView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cp_dialog__licenses_dialog);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        licensesWebView = (WebView)dialog.findViewById(R.id.licensesBody);
        licensesWebView.loadUrl("file:///android_asset/lisences.html");

        return dialog;
    }
}
