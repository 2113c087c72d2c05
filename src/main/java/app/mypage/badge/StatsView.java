/*
 * Fetches the player dashboard through a PlayerDashboardLoader and shows total study hours,
 * overall progress, card counts and per-course achievement in a scroll view. When the data is
 * incomplete, it shows an empty message instead. onLoadFinished first parses the JSON into a
 * Progress built from three keyed sections (course progresses, a roster and total hours), whatever
 * the HTTP state. It stores that Progress in the progress field. On success it checks every part
 * before binding; other states lead to the maintenance snackbar, a home restart or an error
 * snackbar.
 */
package app.mypage.badge;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.parser.AppUtils;
import app.courses.model.Author;
import app.courses.model.Progress;
import app.courses.model.Rating;
import app.courses.model.Roster;
import app.api.loaders.PlayerDashboardLoader;
import app.config.error.ConnectionFailedException;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.customparts.mypage.StatsClearedCardCounts;
import obrirex.castalia.com.obrirex.customparts.mypage.StatsCourseProgresses;
import obrirex.castalia.com.obrirex.customparts.mypage.StatsProgressAndHour;
import obrirex.castalia.com.obrirex.customparts.mypage.StatsScrollView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    The statistics view showing rosters, progress and study time.
 */
public class StatsView extends RelativeLayout implements LoaderManager.LoaderCallbacks {
    public static class StatsViews {
        public StatsProgressAndHour progressHourView;
        public StatsClearedCardCounts clearedCardsView;
        public StatsCourseProgresses courseProgressView;
        public StatsScrollView scrollView;
        public TextView emptyText;
    }

    public StatsViews views;
    /**
     * Replaced on each finished load, even for error states; it is null when the result was null.
     */
    public Progress progress;

    /**
     * Null unless the context is an Activity; the unauthorized and default branches call methods
     * on it.
     */
    public Activity activity;

    public StatsView(Context context) {
        super(context, null, 0);

        // Inflate.
        LayoutInflater.from(context).inflate(R.layout.cp_mypage__stats, this, true);

        // Put reference to views into views.
        StatsViews views = new StatsViews();

        views.progressHourView = this.findViewById(R.id.statsProgressAndHour);
        views.clearedCardsView = this.findViewById(R.id.statsClearedCardCounts);
        views.courseProgressView = this.findViewById(R.id.statsCourseProgresses);
        views.scrollView = this.findViewById(R.id.statsScroll);
        views.emptyText = this.findViewById(R.id.dataEmptyText);

        this.views = views;

        // ActivityReference.
        if(context instanceof Activity) activity = (Activity) context;
    }

    // ----------------- Implements LoaderManager.LoaderCallbacks ---------------------------------------------------------------
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // Each call builds a fresh loader; id and args are not used.
        return new PlayerDashboardLoader(getContext(), -1);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        //  取得したプレイヤのダッシュボードを、 Progress, 累計学習時間 クラスに格納する
        // -------- データパース  ---------------------------------------------------------------------------------------------------------------
        JSONObject result = (JSONObject) data;
        // All three stay null when result is null, so progress ends up null and a success state
        // shows the empty text.
        Progress progress = null;
        Rating totalHours = null;
        Roster roster = null;
        if (result != null) {
            progress = new Progress();
            // 履修登録コース一覧
            JSONObject courses = result.optJSONObject("101");
            // Starts as an empty list, so a missing "101" section yields an empty list, not null,
            // and the readiness check treats that as not ready.
            ArrayList<Author> registeredCourseAuthor = new ArrayList<>();
            if (courses != null) {
                JSONArray courseProgress = courses.optJSONArray("course_progresses");
                registeredCourseAuthor = new ArrayList<>();
                if (courseProgress != null) {
                    // ユーザの各履修登録コース(week)の達成率
                    JSONObject course = null;
                    Author thisCourseAuthor = null;
                    // Each array element adds one entry to registeredCourseAuthor, in array order.
                    for (int k = 0; k < courseProgress.length(); k++) {
                        try {
                            course = courseProgress.getJSONObject(k);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (course != null) {
                            // コース進捗情報をJsonからパースする
                            course.optInt("id", -1);
                            // A missing name falls back to the text "null", and a missing rate
                            // falls back to -1.
                            String courseName = course.optString("name", "null");
                            int achievementRate = course.optInt("achievement_rate", -1);
                            thisCourseAuthor = new Author();
                            thisCourseAuthor.name = courseName;
                            thisCourseAuthor.achievementRate = achievementRate;
                        }
                        registeredCourseAuthor.add(thisCourseAuthor);
                    }
                }
            }
            progress.courseProgresses = registeredCourseAuthor;

            // 個人の履修登録者情報
            JSONObject rosterJson = result.optJSONObject("102");
            if (rosterJson != null) {
                roster = new Roster();

                // Error flag.
                roster.error = rosterJson.optBoolean("error");

                // Values are read only when the error flag is false; an errored roster keeps its
                // defaults and later counts as not ready.
                if(!roster.error) {
                    roster.currentValue = rosterJson.optInt("current_value", -1);
                    roster.maxCardCount = rosterJson.optInt("max_card_count", -1);
                    // The readiness check below requires both the range and forecast lists to be
                    // non-empty.
                    roster.range = app.parser.ModelParser.parseMembers(rosterJson.optJSONArray("range"));
                    roster.forecast = app.parser.ModelParser.parseMembers(rosterJson.optJSONArray("forecast"));
                }
            }
            // Null when "102" is missing, which also makes the data not ready.
            progress.roster = roster;

            // プレイヤの累積勉強時間情報
            JSONObject totalHoursJson = result.optJSONObject("103");
            if (totalHoursJson != null) {
                totalHours = new Rating();
                // -1 is the fallback when learning_hours is absent, and that value is passed to
                // the hours view as is.
                totalHours.learningHours = totalHoursJson.optDouble("learning_hours", -1);
            }
            progress.totalHours = totalHours;
        }

        // ---------------------- データバインド   -----------------------------------------------------
        this.progress = progress;

        //  通信状態に応じた処理
        PlayerDashboardLoader loaderLocal = (PlayerDashboardLoader) loader;
        switch(loaderLocal.getState()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                // The data is ready only with a Progress, at least one course entry, a roster
                // without the error flag, non-empty range and forecast, and non-null total hours;
                // any missing piece leaves it false.
                boolean isDataReady = false;
                // Check data is prepared.
                if(this.progress != null) {
                    ArrayList<Author> courseProgresses = this.progress.courseProgresses;

                    if(courseProgresses != null && courseProgresses.size() > 0) {
                        Roster currentRoster = this.progress.roster;

                        if(currentRoster != null) {
                            // An error response never counts as ready.
                            isDataReady = !currentRoster.error;

                            if(!currentRoster.error) {
                                ArrayList<Roster.Member> ranges = currentRoster.range;

                                if(ranges == null || ranges.size() <= 0) isDataReady = false;

                                ArrayList<Roster.Member> forecasts = currentRoster.forecast;

                                if(forecasts == null || forecasts.size() <= 0) isDataReady = false;
                            }

                            // Total hours are checked only after the roster checks passed.
                            if(isDataReady) {
                                Rating stats = this.progress.totalHours;

                                if(stats == null) isDataReady = false;
                            }
                        }
                    }
                }

                // Show views to bind or no data message to show no data is prepared to show.
                if(isDataReady) {
                    // データバインド
                    Progress readyProgress = this.progress;
                    Rating readyHours = readyProgress.totalHours;
                    Roster readyRoster = readyProgress.roster;
                    ArrayList<Author> courseProgress = readyProgress.courseProgresses;

                    // The scroll view and the empty text are always set to opposite visibility in
                    // both branches.
                    views.scrollView.setVisibility(View.VISIBLE);
                    views.emptyText.setVisibility(View.GONE);

                    // 累計学習時間
                    views.progressHourView.setStatsTotalHour(readyHours.learningHours);
                    // 総進捗
                    int totalProgress = 0;
                    if(readyRoster.maxCardCount != 0)       // 0割りを防ぐ
                        totalProgress = (int)((readyRoster.currentValue / (double)readyRoster.maxCardCount) * 100);
                    // For example, currentValue 45 of maxCardCount 60 gives 75; the cast
                    // truncates, so 2 of 3 gives 66, and a zero maximum leaves 0.
                    views.progressHourView.setStatsTotalProgress(totalProgress);

                    //統計後半：カード登録数・達成率 --------------------------------------
                    views.clearedCardsView.setData(readyRoster);         // bind Roster object to statisticsView

                    // 達成率(各ユニットの達成率)
                    views.courseProgressView.setCourseProgresses(courseProgress);
                } else {
                    // Create empty view.
                    views.scrollView.setVisibility(View.GONE);
                    views.emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                // The parsed progress is still stored, but no view visibility changes here.
                AppUtils.showMaintenanceSnackbar(this).show();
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
                    throw new ConnectionFailedException(activity.getApplicationContext(), loaderLocal.getState());
                } catch(ConnectionFailedException exception) {
                    AppUtils.makeThemedSnackbar(this, exception.message).show();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // No operation.
    }
    // ---------------------------------------------- /Implements LoaderManager.LoaderCallbacks ------------------------------------------
}
