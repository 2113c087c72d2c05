/*
 * Delivers a further page of reply likes to LikeDetailsDialog, extending ReplyLikedPlayersRequest
 * with the dialog, the tapped more view and its holder. The constructor passes the reaction,
 * article, comment, reply and since ids straight to the request. onPostExecute sends a 200 or 201
 * response with a non-null body to appendPage. Any other status shows the exception's message as a
 * long toast.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import kotlin.jvm.functions.Function2;

import app.api.loaders.ReplyLikedPlayersRequest;
import app.config.error.ConnectionFailedException;
import app.ui.adapters.CommentOmissionViewHolder2;

import org.json.JSONObject;

public class PagedLikeCallback extends ReplyLikedPlayersRequest {
    public final LikeDetailsDialog dialog;
    public final View              view;
    public final CommentOmissionViewHolder2 holder;

    /**
     * Only the request arguments go to the superclass; dialog, view and holder are kept for use
     * when the response arrives.
     */
    public PagedLikeCallback(LikeDetailsDialog dialog, Context con, int reactionId, int articleId, int commentId, int replyId, int sinceId, Function2 callback, View view, CommentOmissionViewHolder2 holder) {
        super(con, reactionId, articleId, commentId, replyId, sinceId, callback);
        this.dialog = dialog;
        this.view   = view;
        this.holder = holder;
    }

    @Override
    public void onPostExecute(JSONObject result) {
        JSONObject jo = (JSONObject) result;
        try {
            switch (getState()) {
                case 200: // data received successfully
                case 201: // data created successfully
                    if (jo != null) {
                        // appendPage inserts the links ahead of the more row and either removes
                        // that row or restores it for the next tap.
                        dialog.appendPage(jo, view, holder);
                    }
                    break;
                default:
                    // Routing the failure through the exception gives one place for the toast and
                    // the row reset.
                    throw new ConnectionFailedException(dialog.activity.getApplicationContext(), getState());
            }
        } catch (ConnectionFailedException e) {
            Toast.makeText(dialog.activity.getApplicationContext(),
                    e.message,
                    Toast.LENGTH_LONG).show();
            // When view and holder are present, the more row is made tappable again and its
            // spinner is replaced by the text so the user can retry.
            if (view != null && holder != null) {
                view.setClickable(true);
                holder.loadingLayout.setVisibility(View.GONE);
                holder.omissionText.setVisibility(View.VISIBLE);
            }
        }
    }
}
