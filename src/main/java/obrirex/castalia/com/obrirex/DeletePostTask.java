/*
 * Applies the answer to a post delete started from PostDeleteDialogListener. It closes the
 * progress dialog, then finishes the details activity on 204 and leaves the screen unchanged on
 * 200 or 201. A 401 restarts the home screen unless a pending URL is set, 503 shows a maintenance
 * snackbar, and other statuses show a connection error snackbar on the root layout.
 */
package obrirex.castalia.com.obrirex;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import app.api.loaders.ActionDetailTask;
import app.config.error.ConnectionFailedException;
import app.common.DismissHandler;
import app.parser.AppUtils;

import kotlin.jvm.functions.Function2;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class DeletePostTask extends ActionDetailTask {
    public final PostDeleteDialogListener dialogListener;
    public final DismissHandler dismissHandler;

    public DeletePostTask(PostDeleteDialogListener dialogListener, Context context, int actionId, Function2 callback, DismissHandler dismissHandler) {
        super(context, actionId, callback);
        this.dialogListener = dialogListener;
        this.dismissHandler = dismissHandler;
    }

    @Override
    public void onPostExecute(JSONObject jsonObject) {
        dismissHandler.sendMessage(Message.obtain());
        switch (getState()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                // The list is not edited because the whole screen closes together with the deleted
                // post.
                dialogListener.clickListener.activity.finish();
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                G3Application g3 = (G3Application) dialogListener.clickListener.activity.getApplication();
                if (!g3.isPendingUrlSet()) {
                    String errorMsg = dialogListener.clickListener.activity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                    AppUtils.restartHome(dialogListener.clickListener.activity, errorMsg);
                }
                break;
            case 503:
                AppUtils.showMaintenanceSnackbar(
                        (ViewGroup) dialogListener.clickListener.activity.findViewById(R.id.homeCardPostAndCommentRootLayout)).show();
                break;
            default:
                try {
                    // Thrown and caught right away only to get the status-based message for the
                    // snackbar.
                    throw new ConnectionFailedException(dialogListener.clickListener.activity.getApplicationContext(),
                            getState());
                } catch (final ConnectionFailedException e) {
                    AppUtils.makeThemedSnackbar((ViewGroup) dialogListener.clickListener.activity.findViewById(R.id.homeCardPostAndCommentRootLayout),
                            e.message).show();
                }
        }

    }
}
