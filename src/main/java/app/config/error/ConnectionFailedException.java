/*
 * Exception for a failed server connection, carrying a localized message.
 */
package app.config.error;

import android.content.Context;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

/**
 * サーバーに接続できなかった場合に投げられるエラー。
 */
@SuppressWarnings("serial")
public class ConnectionFailedException extends Exception {
	public String message;
    public ConnectionFailedException(Context context, int requestCode) {
        // getMessage returns the localized text with the request code appended directly, e.g. code
        // 3 adds "3". The message field keeps the text alone.
        super(context.getResources().getString(R.string.err_failedToConnectToTheServer) + requestCode);
        message = context.getResources().getString(R.string.err_failedToConnectToTheServer);
    }

}
