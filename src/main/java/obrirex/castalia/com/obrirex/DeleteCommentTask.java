/*
 * Applies the server's answer to a comment delete. After closing the progress dialog, a 204
 * removes the comment and the reply rows right after it from the activity's items list, notifying
 * the adapter for each removed position. 200 and 201 leave the list unchanged. 401, 503 and other
 * statuses get the same handling as the other request tasks here: restart home, maintenance
 * snackbar, or connection error snackbar.
 */
package obrirex.castalia.com.obrirex;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import app.api.loaders.CommentDeleteTask;
import app.config.error.ConnectionFailedException;
import app.common.DismissHandler;
import app.courses.model.Entry;
import app.courses.model.Range;
import app.courses.model.Schedule;
import app.parser.AppUtils;

import kotlin.jvm.functions.Function2;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class DeleteCommentTask extends CommentDeleteTask {
    public final CommentDeleteDialogListener dialogListener;
    public final DismissHandler dismissHandler;


    public DeleteCommentTask(CommentDeleteDialogListener dialogListener, Context context, int actionId, int commentId, Function2 callback, DismissHandler dismissHandler) {
        super(context, actionId, commentId, callback);
        this.dialogListener = dialogListener;
        this.dismissHandler = dismissHandler;
    }

    @Override
    public void onPostExecute(JSONObject jsonObject) {
        dismissHandler.sendMessage(Message.obtain());
        CommentMenuClickListener cl = dialogListener.menuItemListener.clickListener;
        HomeCardDetailsActivity activity = cl.activity;
        switch (getState()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                // remove the comment and its replies
                int position = -1;
                // The comment is matched by id among Schedule items only. If no match is found,
                // position stays -1 and the list is left as is.
                for (int i = 0; i < activity.items.size(); i++) {
                    Object eachItem = activity.items.get(i);
                    if (eachItem instanceof Schedule && ((Schedule) eachItem).id == cl.comment.id) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    // count replies and delete them together with the comment
                    int counter = 0;
                    // The comment's replies are the unbroken run of Entry and Range items after
                    // it. The run ends at the next comment or at the end of the list.
                    for (int i = position + 1; i < activity.items.size(); i++) {
                        Object eachItem = activity.items.get(i);
                        if (eachItem instanceof Entry || eachItem instanceof Range) {
                            counter++;
                        } else {
                            break;
                        }
                    }
                    if (counter >= 0) {
                        // Removal runs from the last reply back to the comment itself, so indices
                        // still to be removed never shift. For example, [post, null, null, C1, E,
                        // R, C2] with C1 at 3 gives counter 2; indices 5, 4 and 3 are removed,
                        // leaving [post, null, null, C2].
                        for (int i = position + counter; i >= position; i--) {
                            activity.items.remove(i);
                            activity.adapter.notifyItemRemoved(i);
                        }
                    }
                    // A size of 2 means only the post and the null at index 1 are left. A null is
                    // appended so index 2 holds null again, which is the shape the comment send
                    // handler in HomeCardDetailsActivity checks (size 3, null at index 2) before
                    // placing the next comment there.
                    if (activity.items.size() == 2) {
                        activity.items.add(null);
                        activity.adapter.notifyDataSetChanged();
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
