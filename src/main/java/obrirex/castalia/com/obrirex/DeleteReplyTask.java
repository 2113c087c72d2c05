/*
 * Applies the answer to a reply delete started from ReplyDeleteDialogListener. It closes the
 * progress dialog, and on 204 removes the matching Entry row from the activity's items and
 * refreshes the whole adapter. 200 and 201 change nothing. A 401 restarts the home screen unless a
 * pending URL is set, 503 shows a maintenance snackbar, and any other status shows a connection
 * error snackbar.
 */
package obrirex.castalia.com.obrirex;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import app.api.loaders.ReplyLikeToggleRequest;
import app.config.error.ConnectionFailedException;
import app.common.DismissHandler;
import app.courses.model.Entry;
import app.parser.AppUtils;

import kotlin.jvm.functions.Function2;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class DeleteReplyTask extends ReplyLikeToggleRequest {
    public final ReplyDeleteDialogListener dialogListener;
    public final DismissHandler dismissHandler;

    public DeleteReplyTask(ReplyDeleteDialogListener dialogListener, Context context, int actionId, int commentId, int replyId, Function2 callback, DismissHandler dismissHandler) {
        super(context, actionId, commentId, replyId, callback);
        this.dialogListener = dialogListener;
        this.dismissHandler = dismissHandler;
    }

    @Override
    public void onPostExecute(JSONObject jsonObject) {
        dismissHandler.sendMessage(Message.obtain());
        // The reply and activity are reached through the menu listener chain that opened the
        // delete dialog.
        ReplyMenuClickListener cl = dialogListener.menuItemListener.clickListener;
        HomeCardDetailsActivity activity = cl.activity;
        switch (getState()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                // remove reply
                for (Object i : activity.items) {
                    // Only Entry rows are compared, so a comment or Range sharing the same numeric
                    // id is never removed here.
                    if (i instanceof Entry) {
                        int id = ((Entry) i).id;
                        if (id == cl.reply.id) {
                            activity.items.remove(i);
                            activity.adapter.notifyDataSetChanged();
                            // Returning right after the removal leaves the for-each loop before it
                            // advances over the changed list, which would otherwise throw
                            // ConcurrentModificationException. If no Entry matches, control falls
                            // to the break and the list stays unchanged.
                            return;
                        }
                    }
                }
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                G3Application g3 = (G3Application) activity.getApplication();
                if (!g3.isPendingUrlSet()) {
                    String errorMsg = activity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                    AppUtils.restartHome(activity, errorMsg);
                }
                break;
            case 503:
                AppUtils.showMaintenanceSnackbar(
                        (ViewGroup) activity.findViewById(R.id.homeCardPostAndCommentRootLayout)).show();
                break;
            default:
                try {
                    throw new ConnectionFailedException(activity.getApplicationContext(),
                            getState());
                } catch (final ConnectionFailedException e) {
                    AppUtils.makeThemedSnackbar((ViewGroup) activity.findViewById(R.id.homeCardPostAndCommentRootLayout),
                            e.message).show();
                }
        }

    }
}
