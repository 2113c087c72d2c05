/*
 * A my-page panel that loads the first page of the user's reviews through a ReviewsLoader.
 * Depending on the HTTP state, it shows them in a RecyclerView, shows an empty layout, or shows a
 * snackbar. It serves as its own LoaderManager callbacks: onLoadFinished rebuilds the adapter over
 * the reviews list and attaches a ReviewPageLoader, which appends later pages to the same field.
 * The count label shows the static Config.totalCount, and its background switches between red and
 * gray rounded shapes with the label's enabled state.
 */
package app.mypage.badge;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import app.ui.adapters.ClipListAdapter;
import app.parser.AppUtils;
import app.courses.model.Config;
import app.api.loaders.ReviewsLoader;
import app.config.error.ConnectionFailedException;
import app.common.ShapeType;
import app.study.nav.view.ViewUtils;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.customparts.mypage.FujiyamaLayout;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class ReviewView extends RelativeLayout implements LoaderManager.LoaderCallbacks {
    /**
     * Set only when the constructing context is an Activity; otherwise it stays null, and the
     * loader callbacks, which call methods on it, would throw NullPointerException.
     */
    public Activity activity;

    /**
     * -1 means no load has finished yet; the first finished load stores its loader ID plus one,
     * and later loads leave it unchanged.
     */
    public int loaderId = -1;

    /**
     * ReviewPageLoader appends to whatever list this field holds at that moment; onLoadFinished
     * may replace the list object.
     */
    public ArrayList<Config> reviews = new ArrayList<>();

    public static class ReviewViews {
        public TextView countText;

        public View loadingView;
        public FujiyamaLayout emptyLayout;
        public RecyclerView recyclerView;
    }

    public ReviewViews views;

    public ReviewView(Context context) {
        super(context, null, 0);

        // Inflate.
        View mainView = LayoutInflater.from(context).inflate(R.layout.cp_mypage__review, this, true);

        // Crate references to views...
        ReviewViews views = new ReviewViews();

        // ...of title.
        TextView titleText = (TextView) mainView.findViewById(R.id.reviewListTitle);

        // ...of countText.
        views.countText = (TextView) mainView.findViewById(R.id.reviewCount);

        // ..of loading. emptyLayout.
        views.loadingView = mainView.findViewById(R.id.reviewListLoading);
        views.emptyLayout = (FujiyamaLayout) mainView.findViewById(R.id.reviewListEmptyLayout);

        // ...of RecyclerView.
        views.recyclerView = (RecyclerView) mainView.findViewById(R.id.reviewListRecyclerView);

        // Put the views into class.
        this.views = views;

        // A vertical, non-reversed list; ReviewPageLoader is given this manager cast back to
        // LinearLayoutManager, so it has to stay one.
        this.views.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        if(context instanceof Activity) activity = (Activity) context;

        // Background of the count label: red when enabled, gray when disabled.
        ReviewViews reviewViews = this.views;
        GradientDrawable pressedShape = AppUtils.createCornerDrawable(
                ShapeType.RECTANGLE, 5, ContextCompat.getColor(getContext(), R.color.red), getResources()
        );
        GradientDrawable disabledShape = AppUtils.createCornerDrawable(
                ShapeType.RECTANGLE, 5, ContextCompat.getColor(getContext(), R.color.gray), getResources()
        );

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] { android.R.attr.state_enabled }, pressedShape);
        // The negated attribute matches when state_enabled is absent; StateListDrawable uses the
        // first matching entry, so the red enabled shape is tried first.
        drawable.addState(new int[] { -android.R.attr.state_enabled }, disabledShape);

        ViewUtils.setViewBackground(reviewViews.countText, drawable);
    }

    public void retry() {
        AppUtils.showMaintenanceSnackbar(this).show();
    }

    // ---------------------------  Implements LoaderManager.LoaderCallbacks ----------------------------------------------------
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // Each call builds a fresh loader; id and args are not used.
        return new ReviewsLoader(activity.getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        JSONObject result = (JSONObject) data;

        // With loader ID 3 this stores 4; later loads keep the first value.
        if(loaderId == -1) loaderId = (loader.getId()) + 1;

        // The spinner hides for every state, including the error states.
        views.loadingView.setVisibility(GONE);

        ReviewsLoader reviewLoader = (ReviewsLoader) loader;

        switch(reviewLoader.getState()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                // Process answer page.
                ArrayList<Config> reviewsAdd = AppUtils.parseAnswerPage(result);

                // An empty page takes the else branch, which shows the empty layout and leaves
                // reviews as it was.
                if(reviewsAdd.size() > 0) {
                    //  Judge unchanged
                    boolean sameAsLastTime = true;
                    // The lists count as unchanged only when sizes match and the clip IDs match
                    // position by position; for example, [5,7] against [5,8] differs at index 1,
                    // so the new page replaces the list.
                    if(reviews.size() == reviewsAdd.size()) {
                        for (int i = 0; i < reviews.size(); i++) {
                            int reviewClipId = reviews.get(i).clipId;
                            int reviewAddId = reviewsAdd.get(i).clipId;
                            if(reviewClipId != reviewAddId) {
                                sameAsLastTime = false;
                                break;
                            }
                        }
                    } else sameAsLastTime = false;

                    // Add Config objects from this answer page.
                    if(!sameAsLastTime) {
                        // A non-empty old list is swapped for a new ArrayList rather than cleared,
                        // and then every item of the new page is copied in.
                        if (reviews.size() != 0) reviews = new ArrayList<>();
                        for (Config review : reviewsAdd)
                            reviews.add(review);
                    }

                    // Show no empty message.
                    views.emptyLayout.setVisibility(GONE);
                    views.recyclerView.setVisibility(VISIBLE);

                    // A new adapter is built on every successful load, even when the data is
                    // unchanged, over the list the field holds now.
                    ClipListAdapter adapter = new ClipListAdapter(activity, reviews);

                    // Set callback to reviewView adapter.
                    adapter.listener = new ReviewAdapterCallback(this);

                    // Set adapter and create endless scroll listener.
                    views.recyclerView.setHasFixedSize(true);
                    views.recyclerView.setAdapter(adapter);
                    // The paging cursor starts from the static Config.nextUrl read right after
                    // this page was parsed. The listener of an earlier load goes, or both would
                    // append the same next page.
                    views.recyclerView.clearOnScrollListeners();
                    views.recyclerView.addOnScrollListener(
                            new ReviewPageLoader(
                                    this,
                                    (LinearLayoutManager) views.recyclerView.getLayoutManager(),
                                    Config.nextUrl,
                                    adapter
                            )
                    );
                } else {
                    // Show empty message.
                    views.emptyLayout.setVisibility(VISIBLE);
                    // Fades in the empty layout while the list is hidden; countText is still
                    // updated below.
                    views.emptyLayout.startFadeIn();
                    views.recyclerView.setVisibility(GONE);
                }

                // Show total count of reviews.
                views.countText.setText(String.valueOf(Config.totalCount));
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                // A 503 shows the maintenance snackbar through retry; no new load is started here.
                retry();
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                G3Application app = (G3Application) activity.getApplication();

                // Restarts home with the account message only when the application holds no
                // pending URL.
                if(!app.isPendingUrlSet()) {
                    String message = activity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                    AppUtils.restartHome(activity, message);
                }
                break;
            default:
                try {
                    // Thrown and caught at once to turn the loader state into a display message.
                    throw new ConnectionFailedException(activity.getApplicationContext(), reviewLoader.getState());
                } catch(ConnectionFailedException exception) {
                    showError(exception.message);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // No operation.
    }
    // ---------------------------  /Implements LoaderManager.LoaderCallbacks ----------------------------------------------------

    public void showError(String message) {
        // Used for connection failures from both this view and ReviewPageLoader.
        AppUtils.makeThemedSnackbar(this, message).show();
    }
}
