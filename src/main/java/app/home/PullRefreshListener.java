/*
 * Swipe-to-refresh listener that reloads the timeline with a TimelineLoader and passes a 200/201
 * reply to HomeFragment.showCardsOf. A 401 restarts home unless a pending URL is set, a 503 shows
 * the root overlay, and any other status shows a connection error message. Each branch ends by
 * stopping the refresh spinner.
 */
package app.home;

import android.net.Uri;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.loaders.TimelineLoader;
import app.config.error.ConnectionFailedException;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.G3Application;

import java.net.HttpURLConnection;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final HomeFragment host;

    public PullRefreshListener(HomeFragment host) {
        this.host = host;
    }

    @Override
    public void onRefresh() {
        new TimelineLoader(HomeFragment.homeActivity) {

            @Override
            public void onPostExecute(JSONObject o) {
                JSONObject jsonObject = (JSONObject) o;
                int status = getStatusCode();
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                    HomeFragment.showCardsOf(host, jsonObject);
                } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // With a pending URL set, a 401 causes neither a restart nor a message.
                    if (!((G3Application) HomeFragment.homeActivity.getApplication()).isPendingUrlSet()) {
                        String errMessage = host.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                        AppUtils.restartHome(HomeFragment.homeActivity, errMessage);
                    }
                } else if (status == HttpURLConnection.HTTP_UNAVAILABLE) {
                    HomeFragment.homeActivity.showRootOverlay();
                } else {
                    try {
                        // Thrown and caught at once to turn the status into a localized message.
                        throw new ConnectionFailedException(host.appContext, getStatusCode());
                    } catch (ConnectionFailedException e) {
                        HomeFragment.homeActivity.showRootMessage(e.message);
                    }
                }
                // Runs after every status branch, so the spinner stops whatever the reply was.
                host.swipeRefresh.setRefreshing(false);
            }

        }.execute(new Uri.Builder[0]);
    }
}
