/*
 * Handles the popup menu's open-in-browser item by passing the WebView's current URL to an
 * ACTION_VIEW intent, which the system routes to an app that can show it.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.PopupMenu;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * WebViewで表示されているURLをブラウザで開く
 */
public final class OpenInBrowserListener implements PopupMenu.OnMenuItemClickListener {
	public final WebView webView;
	public final Activity activity;
	public OpenInBrowserListener(WebView webView, Activity activity) {
		this.webView = webView;
		this.activity = activity;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returning false for other items leaves them to other handlers. An empty or null URL
		// still returns true, consuming the click without doing anything.
		if (item.getItemId() != R.id.menu_open_in_external_browser) {
			return false;
		}
		String url = webView.getUrl();
		if (url == null || url.equals("")) {
			return true;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
		return true;
	}
}
