/*
 * Shows the notice list on the home screen. Attaching stores the application context, a fresh list
 * and the home activity. onCreateView finds the views and starts loader 20000, whose NoticesLoader
 * result arrives in onLoadFinished, where the loader's state picks the branch. On success the
 * parsed items replace the stored list when their ids differ, and a new adapter with a card
 * listener and a paging scroll listener is installed. An empty result shows the empty text, 401
 * and 503 do nothing, and any other state shows a connection error through the activity.
 */
package app.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.NotificationAdapter;
import app.api.loaders.BaseLoader;
import app.api.loaders.NoticesLoader;
import app.config.error.ConnectionFailedException;
import app.courses.model.Profile;
import app.parser.AppUtils;

import obrirex.castalia.com.obrirex.G3HomeActivity;

import app.parser.ModelParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

public class NotificationListFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    public G3HomeActivity homeActivity;

    public Context appContext;

    public View loadingView;

    public TextView emptyText;

    public RecyclerView recyclerView;

    /**
     * Items currently shown; kept when a reload returns the same ids in the same order, replaced
     * otherwise.
     */
    public ArrayList<Profile> notifications;

    //---------------------------------------------------------------------------------------------

    public final void initFromContext(Context context){
        // A non-Activity context fails here with IllegalArgumentException, and an Activity that is
        // not a G3HomeActivity fails at the cast below.
        if (!(context instanceof Activity)) throw new IllegalArgumentException();
        appContext = context.getApplicationContext();
        // Each attach starts from an empty list, so a re-attached fragment rebuilds it from the
        // next load.
        notifications = new ArrayList<>();
        homeActivity = (G3HomeActivity) context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initFromContext(context);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload runs the setup only on platforms before Marshmallow; on later ones the
        // setup is left to onAttach(Context).
        if(AppUtils.isPreMarshmallow()) {
            initFromContext(activity);
        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        return new NoticesLoader(appContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.act_frg__008_notification_list_fragment, container, false);

        loadingView             = rootView.findViewById(R.id.notificationListLoading);
        emptyText               = (TextView) rootView.findViewById(R.id.notificationListEmptyText);
        recyclerView            = (RecyclerView) rootView.findViewById(R.id.notificationListRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Because the id is fixed, the loader manager reuses an existing loader with id 20000
        // instead of creating a new one each time the view is created.
        getLoaderManager().initLoader(20000, null, this);

        return rootView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {

        final JSONObject jsonObject = (JSONObject) o;

        // The spinner is hidden before the detach check, so it goes away even when the rest of the
        // method is skipped.
        loadingView.setVisibility(View.GONE);

        // A detached fragment gets no further view updates.
        if(isDetached()) return;

        final BaseLoader contentLoader = (NoticesLoader) loader;
        final int connectionState = contentLoader.getState();

        switch (connectionState) {
            case HttpURLConnection.HTTP_CREATED: // 正常
            case HttpURLConnection.HTTP_OK:
                final Profile[] notices = ModelParser.parseProfilePage(jsonObject); // パース
                if(notices != null && notices.length > 0) {
                    boolean isAlreadyStored = true;
                    // Example: stored ids [5,7] with parsed [5,7] keep the list, while parsed
                    // [5,8] or three items replace it; ids are compared by position, so a
                    // reordered list also counts as new.
                    if(notifications.size() != notices.length) {
                        isAlreadyStored = false;
                    } else {
                        for(int i = 0; i < notifications.size(); i++) {
                            if(notifications.get(i).id != notices[i].id) {
                                isAlreadyStored = false;
                                break;
                            }
                        }
                    }
                    if(!isAlreadyStored) {
                        // An empty list is filled in place; a non-empty one is swapped for a new
                        // list rather than cleared.
                        if(notifications.size() != 0) {
                            notifications = new ArrayList<>();
                        }
                        for(Profile notice : notices) notifications.add(notice);
                    }
                    // Every non-empty successful load builds a new adapter and paging listener,
                    // starting from Profile.nextCursor.
                    recyclerView.setVisibility(View.VISIBLE);
                    final NotificationAdapter adapter = new NotificationAdapter(getActivity(), notifications);
                    adapter.listener = new CardListListener(this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(adapter);
                    recyclerView.addOnScrollListener(new PagedItemLoader(
                            this,
                            (LinearLayoutManager) recyclerView.getLayoutManager(),
                            Profile.nextCursor,
                            adapter
                    ));
                } else {
                    // The empty text is only ever shown here, and the recycler view is left as it
                    // was.
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
            // 401 and 503 are left silent; the hidden spinner is their only effect.
            case 503: // メンテナンス中
                break;
            default: // 接続エラった場合
                try {
                    // Other states build a ConnectionFailedException only to pass its message to
                    // the activity's root message display.
                    throw new ConnectionFailedException(appContext, contentLoader.getState());
                } catch (ConnectionFailedException e) {
                    homeActivity.showRootMessage(e.message);
                }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // 何も無し
    }
}
