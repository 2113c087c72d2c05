/*
 * Handles the response of a JSON URL request that fetches a further page of likes for
 * LikeDetailsDialog. Status 200 or 201 with a non-null body is passed to dialog.appendPage
 * together with the tapped more view and its holder. Any other status is raised as a
 * ConnectionFailedException, and its message is shown as a long toast.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import kotlin.jvm.functions.Function2;

import app.api.loaders.JsonUrlRequest;
import app.config.error.ConnectionFailedException;
import app.ui.adapters.CommentOmissionViewHolder2;

import org.json.JSONObject;

public class LikeCallback extends JsonUrlRequest {
    /**
     * Supplies both appendPage and the activity whose application context is used for toasts.
     */
    public final LikeDetailsDialog dialog;
    public final View              view;
    public final CommentOmissionViewHolder2 holder;

    public LikeCallback(LikeDetailsDialog dialog, Context con, String url, Function2 apiCallback, View view, CommentOmissionViewHolder2 holder) {
        super(con, url, apiCallback);
        this.dialog = dialog;
        this.view   = view;
        this.holder = holder;
    }

    @Override
    public void onPostExecute(JSONObject jo) {
        try {
            switch (getState()) {
                case 200: // data received successfully
                case 201: // data created successfully
                    // A successful status with a null body calls nothing, so the more row is left
                    // as it is.
                    if (jo != null) {
                        dialog.appendPage(jo, view, holder);
                    }
                    break;
                default:
                    // Throwing here sends every other status through the same catch block that
                    // builds the message and restores the row.
                    throw new ConnectionFailedException(dialog.activity.getApplicationContext(), getState());
            }
        } catch (ConnectionFailedException e) {
            Toast.makeText(dialog.activity.getApplicationContext(),
                    e.message,
                    Toast.LENGTH_LONG).show();
            // Re-enables the tapped view and swaps the spinner back to the more text so the user
            // can retry; skipped when either reference is null.
            if (view != null && holder != null) {
                view.setClickable(true);
                holder.loadingLayout.setVisibility(View.GONE);
                holder.omissionText.setVisibility(View.VISIBLE);
            }
        }
    }

}
