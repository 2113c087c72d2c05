/*
 * Endless-scroll listener for the notification list. When the base class asks for more with a
 * cursor URL, it fetches that page and appends the parsed cards to the fragment's notifications
 * list. It then reports the inserted range to the adapter and stores the next cursor for the
 * following request. Replies that arrive after the fragment is detached, or that belong to a
 * replaced adapter, are dropped.
 */
package app.home;

import android.net.Uri;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapters.NotificationAdapter;
import app.api.loaders.JsonUrlRequest;
import app.config.error.ConnectionFailedException;
import app.common.EndlessScrollListener;
import app.courses.model.Profile;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Appends the next page of notifications to the list.
 */
public class PagedItemLoader extends EndlessScrollListener {

    public final NotificationListFragment owner;
    public final NotificationAdapter adapter;

    public PagedItemLoader(NotificationListFragment owner, LinearLayoutManager layoutManager, String path,
                    NotificationAdapter notificationAdapter) {
        super(layoutManager, path);
        this.owner = owner;
        this.adapter = notificationAdapter;
    }

    @Override
    public void onLoadMore(String cursor) {
        // A null cursor or the literal text "null" means there are no more pages, so no request is
        // made.
        if (cursor != null && !cursor.equalsIgnoreCase("null")) {
            final JsonUrlRequest task = new JsonUrlRequest(owner.homeActivity, cursor, null) {

                @Override
                public void onPostExecute(JSONObject jsonObject) {
                    // A reply for a detached fragment is ignored.
                    if (owner.isDetached()) return;
                    // So is one for a list that a reload has replaced since (its page comes again).
                    if (owner.recyclerView.getAdapter() != adapter) return;
                    int status = getStatusCode();
                    if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                        if (jsonObject != null) {
                            Profile[] response = app.parser.ModelParser.parseProfilePage(jsonObject);
                            // Count before appending. For example, with 20 items and 10 new cards
                            // the call is notifyItemRangeInserted(20, 10). This holds only while
                            // the adapter count equals the size of the notifications list.
                            int offset = adapter.getItemCount();
                            for (Profile card : response) {
                                owner.notifications.add(card);
                            }
                            adapter.notifyItemRangeInserted(offset, response.length);
                        }
                        // The cursor takes the parsed next page after every 200/201 reply. A
                        // null body parses nothing, so the previous value stays.
                        PagedItemLoader.this.cursor = Profile.nextCursor;
                    } else if (status != HttpURLConnection.HTTP_UNAUTHORIZED && status != HttpURLConnection.HTTP_UNAVAILABLE) {
                        try {
                            // Thrown and caught at once to turn the status into a message.
                            throw new ConnectionFailedException(owner.appContext, getStatusCode());
                        } catch (ConnectionFailedException e) {
                            owner.homeActivity.showRootMessage(e.message);
                        }
                    }
                }
            };
            // The request URL comes from the cursor, so no builders are passed.
            task.execute(new Uri.Builder[0]);
        }
    }

}
