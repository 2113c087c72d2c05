/*
 * Shows one course's ranking. Whichever onAttach runs calls initFragment, which takes the host and
 * course_id and starts loader 1511, and onCreateLoader builds a CourseRankingLoader for the
 * current courseId. onLoadFinished refills items, which the RankingAdapter shares, binds the first
 * three rows to the podium views under rootView and refreshes the list, or else handles 401, 503
 * and the other states. loadCourseFromIntent switches course by restarting the same loader id.
 */
package app.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.loaders.BaseLoader;
import app.api.loaders.CourseRankingLoader;
import app.config.error.ConnectionFailedException;
import app.courses.model.Author;
import app.courses.model.Note;
import app.parser.AppUtils;
import app.theme.ThemeColors;
import app.ui.adapters.RankingAdapter;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex.customparts.CroppableImageView;

import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ranking tab of a course: the first three players on a podium, then every player in a list.
 * The host activity must be an _015_InCourse.
 */
public class InCourseRankingFragment extends Fragment implements LoaderManager.LoaderCallbacks<JSONObject> {
    public _015_InCourse activity;
    /**
     * Read from the arguments on attach; loadCourseFromIntent replaces it, with -1 when the intent
     * has no course_id.
     */
    public int courseId;
    // RankingAdapter reads the same list, so it is filled in place, never replaced.
    public ArrayList<Note> items = new ArrayList<>();
    public RankingAdapter adapter;
    public View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initFragment(context);
    }

    /**
     * On newer systems the framework's onAttach(Context) also calls this method, so the version
     * check keeps initFragment to one call per attach.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity attachedActivity) {
        super.onAttach(attachedActivity);
        if (AppUtils.isPreMarshmallow()) {
            initFragment(attachedActivity);
        }
    }

    public final void initFragment(Context context) {
        this.activity = (_015_InCourse) context;
        this.courseId = getArguments().getInt("course_id");
        // initLoader keeps an existing loader 1511 across recreation and only calls onCreateLoader
        // when there is none.
        getLoaderManager().initLoader(1511, null, this);
    }

    /** Loads the ranking of the course named by the intent's course_id. */
    public void loadCourseFromIntent(Intent intent) {
        this.courseId = intent.getIntExtra("course_id", -1);
        // restartLoader drops the old course's loader, and forceLoad starts the new fetch at once.
        getLoaderManager().restartLoader(1511, null, this).forceLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.act_frg__015_in_course_ranking, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.inCourseRankingList);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RankingAdapter(activity, items);
        adapter.listener = new NotificationItemCallback(this);
        list.setAdapter(adapter);
        rootView.setBackgroundColor(new ThemeColors(activity.getApplicationContext()).backgroundColor());
        return rootView;
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle bundle) {
        // courseId is read here, so it must be set before initLoader or restartLoader runs.
        return new CourseRankingLoader(activity, courseId);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
        // The state is the HTTP status the loader got; 200 and 201 both count as success.
        int state = ((BaseLoader) loader).getState();
        switch (state) {
            case 200:
            case 201:
                // The list is cleared and refilled in place so the adapter keeps seeing the same
                // list; a missing results array leaves it empty and hides all three podium places.
                items.clear();
                JSONArray results = json.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    items.add(parseNote(results.optJSONObject(i)));
                }
                bindPodium();
                adapter.notifyDataSetChanged();
                return;
            case 401:
                // restartHome sets the pending message, so when one is already set, this 401 does
                // nothing.
                if (!((G3Application) activity.getApplication()).isPendingUrlSet()) {
                    AppUtils.restartHome(activity, getString(R.string.err_thisAccountIsCurrentlyNotAvailable));
                }
                return;
            case 503:
                activity.showBar();
                return;
            default:
                // Any other state, such as 404 or 500, becomes the message of a
                // ConnectionFailedException built from that state.
                activity.showMessage(new ConnectionFailedException(activity.getApplicationContext(), state).message);
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
        loader.stopLoading();
    }

    /** One row {rank, points, is_mine, user {name, image_url}}. */
    private static Note parseNote(JSONObject json) {
        Note note = new Note();
        note.rank = json.optInt("rank", 0);
        note.points = json.optInt("points", 0);
        note.isMine = json.optBoolean("is_mine", false);
        JSONObject user = json.optJSONObject("user");
        // user is never null, so bindPlace can read note.user without a check; without a user
        // object, id, name and imageUrl keep Author's defaults.
        note.user = new Author();
        if (user != null) {
            note.user.id = user.optInt("id", -1);
            // isNull turns a JSON null into a Java null, where optString alone would give the text
            // "null".
            note.user.name = user.isNull("name") ? null : user.optString("name");
            note.user.imageUrl = user.isNull("image_url") ? null : user.optString("image_url", null);
        }
        return note;
    }

    /** The first, second and third rows go on the podium; a place without a player is hidden. */
    private void bindPodium() {
        bindPlace(0, R.id.inCourseRankingTopBarLayout, R.id.inCourseRankingTopProfileImage,
                R.id.inCourseRankingTopNameText, R.id.rankingBarTopRankText, R.id.rankingBarTopPointText);
        bindPlace(1, R.id.inCourseRankingSecondBarLayout, R.id.inCourseRankingSecondProfileImage,
                R.id.inCourseRankingSecondNameText, R.id.rankingBarRankText, R.id.rankingBarSecondPointText);
        bindPlace(2, R.id.inCourseRankingThirdBarLayout, R.id.inCourseRankingThirdProfileImage,
                R.id.inCourseRankingThirdNameText, R.id.rankingBarThirdRankText, R.id.rankingBarThirdPointText);
    }

    private void bindPlace(int index, int layoutId, int imageId, int nameId, int rankId, int pointId) {
        View layout = rootView.findViewById(layoutId);
        // For example, with two rows, index 2 fails this test and the third place is hidden;
        // INVISIBLE keeps its space, so the podium does not shift.
        if (index >= items.size()) {
            layout.setVisibility(View.INVISIBLE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        Note note = items.get(index);
        CroppableImageView image = (CroppableImageView) rootView.findViewById(imageId);
        if (note.user.imageUrl != null) {
            // The crop size is set before loading starts.
            image.setCropSize(getResources().getDimensionPixelSize(R.dimen.inCourseRankingProfileWidth),
                    getResources().getDimensionPixelSize(R.dimen.inCourseRankingProfileHeight));
            image.loadFromString(note.user.imageUrl);
        } else {
            image.setImageResource(R.drawable.ic_profile_default);
        }
        ((TextView) rootView.findViewById(nameId)).setText(note.isMine ? getString(R.string.you) : note.user.name);
        ((TextView) rootView.findViewById(rankId)).setText(String.valueOf(note.rank));
        ((TextView) rootView.findViewById(pointId)).setText(getString(R.string.rankingBarPoint, note.points));
    }
}
