/*
 * Fetches later pages of the review list as the user scrolls, starting from the cursor URL held by
 * EndlessScrollListener. On success it appends each page's Config items to the ReviewView's
 * reviews field and tells the adapter about the inserted range only. It then moves the cursor to
 * the static Config.nextUrl. Unavailable, unauthorized and other status codes lead to
 * ReviewView.retry, a home restart or an error snackbar, the same handling as ReviewView's first
 * load.
 */
package app.mypage.badge;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapters.ClipListAdapter;
import app.parser.AppUtils;
import app.courses.model.Config;
import app.api.loaders.JsonUrlRequest;
import app.config.error.ConnectionFailedException;
import app.common.EndlessScrollListener;

import obrirex.castalia.com.obrirex.G3Application;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class ReviewPageLoader extends EndlessScrollListener {
    public final ReviewView reviewView;
    public final ClipListAdapter adapter;

    public ReviewPageLoader(
            ReviewView reviewView, LinearLayoutManager layoutManager, String cursorUrl,
            ClipListAdapter adapter
    ) {
        super(layoutManager, cursorUrl);

        this.reviewView = reviewView;
        this.adapter = adapter;
    }

    @Override
    public void onLoadMore(String url) {
        // A null URL and the text "null" in any letter case both mean there is no further page, so
        // no request is made.
        if((url != null) && !url.equalsIgnoreCase("null")) {
            new JsonUrlRequest(reviewView.activity, url, null) {
                @Override
                public void onPostExecute(JSONObject result) {
                    switch(getResponseCode()) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:
                            // With 20 rows shown and a page of 10, previousCount is 20, so rows 20
                            // to 29 are announced as inserted; a null result appends nothing.
                            if(result != null) {
                                // Process answer page.
                                ArrayList<Config> nextClips = AppUtils.parseAnswerPage(result);

                                // Item count before the new page is added.
                                int previousCount = adapter.getItemCount();

                                // Add Config objects from this answer page.
                                for(Config clip : nextClips)
                                    reviewView.reviews.add(clip);

                                // Let adapter know the dataset has been changed to display them.
                                adapter.notifyItemRangeInserted(previousCount, nextClips.size());
                            }

                            // The cursor takes the static Config.nextUrl even when result is null,
                            // so it repeats whatever that field last held.
                            cursor = Config.nextUrl;
                            break;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            reviewView.retry();
                            break;
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            G3Application app = (G3Application) reviewView.activity.getApplication();

                            // Restarts home with the account message only when the application
                            // holds no pending URL.
                            if(!app.isPendingUrlSet()) {
                                String message = reviewView.activity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                                AppUtils.restartHome(reviewView.activity, message);
                            }
                            break;
                        default:
                            // The exception is thrown and caught at once only to build its message
                            // for the snackbar.
                            try {
                                throw new ConnectionFailedException(reviewView.activity.getApplicationContext(), getResponseCode());
                            } catch(ConnectionFailedException exception) {
                                reviewView.showError(exception.message);
                            }
                            break;
                    }
                }
            }.execute();
        }
    }
}
