/*
 * Runs the home timeline: a loader fetches the first page, showCards parses it into Lesson items,
 * puts the next section's card first when one is sent, filters them and binds them to a
 * HomeCardAdapter, and a scroll listener appends later pages to it. setContext, called on attach,
 * must run before onCreateView, which reads the cached activity, resources, presenter and
 * navigator. The activity, resources, card list and progress dialogs are static and shared by
 * every instance. Every server reply is switched the same way on 401 (restart home unless a
 * pending URL is set), 503 (maintenance overlay) and unlisted states (connection-failure message).
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.core.content.ContextCompat;

import app.ui.adapters.HomeCardAdapter;
import app.api.loaders.ActionDetailTask;
import app.api.loaders.BaseLoader;
import app.api.loaders.CardCommentLikeRequest;
import app.api.loaders.HttpErrors;
import app.api.loaders.JsonUrlRequest;
import app.api.loaders.NextLearningTask;
import app.api.loaders.ServerConfig;
import app.api.loaders.TimelineLoader2;
import app.api.loaders.ToggleLikeTask;
import app.api.loaders.VersionCheckTask;
import app.study.chapter.ChapterPresenter;
import app.common.DismissHandler;
import app.common.EndlessScrollListener;
import app.common.SystemConstants;
import app.theme.ThemeColors;
import app.study.nav.log.LogUtils;
import app.courses.model.Card;
import app.courses.model.Lesson;
import app.courses.model.Score;
import app.courses.model.Section;
import app.navigation.HomeNavigator;
import app.parser.AppUtils;
import app.parser.CardParser;
import app.ui.ProgressDialog;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex.customparts.PostCardViewNeo;
import obrirex.castalia.com.obrirex.customparts.home.StartStudyFAB;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import mn.bagshiintuslah800.bagshiin_tuslah.R;

import org.json.JSONObject;

/**
 * ホーム画面
 */
public class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * 静的ロード中ダイアログ1
     */
    public static ProgressDialog loadingDialog;
    /**
     * 静的ロード中ダイアログ2
     */
    public static ProgressDialog likeLoadingDialog;
    /**
     * 静的ロード中ダイアログ3
     */
    public static ProgressDialog deleteLoadingDialog;
    /**
     * ホームカードの一覧
     */
    public static ArrayList<Lesson> cards;
    /**
     * 学習カード
     */
    public Card studyCard;
    /**
     * ApplicationContextのキャッシュ値
     */
    public Context appContext;
    /**
     * ホーム画面のアダプタ
     */
    public HomeCardAdapter cardAdapter;
    /**
     * カード一覧のリサイクラービュー
     */
    public RecyclerView cardList;
    /**
     * バージョン確認タスク
     */
    public VersionCheckTask versionChecker;
    /**
     * viewの本体
     */
    public View rootView;
    /**
     * ロード表示
     */
    public View loadingLayout;
    /**
     * 投稿カード部分
     */
    public PostCardViewNeo newPostCard;
    /**
     * 引っ張って更新可能のレイアウト
     */
    public SwipeRefreshLayout swipeRefresh;
    /**
     * 勉強ボタン最前面に表示されるボタンのレイアウト
     */
    public StartStudyFAB startStudyFab;
    /**
     * チャプター情報のプレゼンター
     */
    public ChapterPresenter presenter;
    /**
     * 各画面遷移時の処理
     */
    public HomeNavigator pager;
    public HomeListener homeListener;
    /**
     * Home画面の親のアクティビティ
     */
    public static G3HomeActivity homeActivity;
    /**
     * Set from getResources() in setContext; being static, it holds the resources of the instance
     * that attached last, and every instance reads that value.
     */
    public static Resources resources;
    /**
     * Theme main color, set in onCreateView before any card is bound; bindLikeButton tells a like
     * button's state by comparing its text color with this value, so it must differ from the gray5
     * color used for the unliked look.
     */
    public int accentColor;

    /**
     * Static accessor that takes the fragment as an argument; studyCard is null until something
     * assigns it.
     */
    public static Card getStudyCard(HomeFragment f) {
        return f.studyCard;
    }

    public static RecyclerView getCardList(HomeFragment f) {
        return f.cardList;
    }

    /**
     * Static entry through which code holding a HomeFragment can redraw the timeline from a JSON
     * page via showCards.
     */
    public static void showCardsOf (HomeFragment f, JSONObject json) {
        f.showCards(json);
    }

    /**
     * ホーム画面のカードの描画処理
     * @param json サーバから取得したJSONデータ
     */
    public final void showCards(JSONObject json) {
        // Both stay null when json is null, which leads to the final else branch that only hides
        // the loading view.
        Lesson[] items = null;
        Lesson next = null;
        // 受け取ったjsonからLessonを取得
        if (json != null) {
            items = app.parser.ModelParser.parseLessonPage(json);
            // A next_section object becomes an extra Lesson built from its section and card
            // objects and given status 99, a value filterCards passes through unchanged.
            JSONObject nextSection = json.optJSONObject("next_section");
            if (nextSection != null) {
                next = new Lesson();
                next.section = AppUtils.parseSection(nextSection.optJSONObject("section"));
                next.card = CardParser.parseCard(nextSection.optJSONObject("card"));
                next.status = 99;
            }
        }
        // next is only built inside the json branch after items is parsed; for 3 parsed items,
        // items2 has length 4 with next at index 0 and the parsed items at 1 to 3.
        if (next != null) {
            Lesson[] items2 = new Lesson[items.length + 1];
            items2[0] = next;
            System.arraycopy(items, 0, items2, 1, items.length);
            items = items2;
        }

        if (items != null) {
            // カード一覧が取得できていた場合の処理
            boolean reload = false;
            // The check compares against the static list, so a page matching what any instance
            // last showed keeps the current adapter unless the conditions below force a new one.
            if (cards == null || cards.size() != items.length) {
                reload = true;
            } else {
                // カードの数が同じでもIDが合致しない場合は更新する
                for (int i = 0; i < cards.size(); i++) {
                    // Ids are compared position by position: cached ids 7, 5, 3 against new ids 7,
                    // 5, 4 set reload at index 2 and stop the loop.
                    if (cards.get(i).id != items[i].id) {
                        reload = true;
                        break;
                    }
                }
            }
            // A new adapter is also built when none exists or the existing one was built for an
            // activity other than the static homeActivity, for example after a new home activity
            // has attached.
            if (reload || cardAdapter == null || cardAdapter.activity == null
                    || !cardAdapter.activity.equals(homeActivity)) {
                // カードの更新ありと判断された場合、描画処理をし直す
                cards = filterCards(items);
                // cards is replaced by the filtered list before the adapter is built from it;
                // load-more and delete later change cards and then notify cardAdapter.
                cardAdapter = new HomeCardAdapter(homeActivity, cards);
                cardAdapter.listener = new HomeCardBinder(this);
            }
            cardList.setHasFixedSize(true);
            // Set even when the adapter is kept, because onCreateView finds a new RecyclerView
            // each time the view is created.
            cardList.setAdapter(cardAdapter);
            loadingLayout.setVisibility(View.GONE);
            cardList.setVisibility(View.VISIBLE);
            // The listener of the previous delivery goes, or each would load the next page again.
            cardList.clearOnScrollListeners();
            // The listener starts from Lesson.baseUrl; each URL it hands to onLoadMore is fetched
            // with JsonUrlRequest, and the reply works on the static cards and the cardAdapter
            // field as they are when it arrives.
            cardList.addOnScrollListener(new EndlessScrollListener(
                    (LinearLayoutManager) cardList.getLayoutManager(), Lesson.baseUrl) {
                @Override
                public void onLoadMore(String url) {
                    // A null URL, or the literal text null in any case, is skipped and no request
                    // is made.
                    if (url != null
                            && !url.equalsIgnoreCase("null")) {
                        new JsonUrlRequest(homeActivity, url, null) {
                            @Override
                            public void onPostExecute(JSONObject result) {
                                switch (this.getState()) {
                                    case 200:
                                    case 201:
                                        if (result != null) {
                                            // JSONからLesson形式へパース
                                            Lesson[] newItems = app.parser.ModelParser.parseLessonPage(result);
                                            // The count is taken before appending: with 10 items
                                            // and 4 kept from the new page,
                                            // notifyItemRangeInserted(10, 4) refreshes positions
                                            // 10 to 13 only.
                                            int itemCount = cardAdapter.getItemCount();
                                            // Later pages pass the same status-2 filter as the
                                            // first one, so the number inserted can be smaller
                                            // than the page.
                                            ArrayList<Lesson> newCards = filterCards(newItems);
                                            for (Lesson card : newCards) {
                                                cards.add(card);
                                            }
                                            // カードの増加分に対してのみ処理を行う
                                            cardAdapter.notifyItemRangeInserted(itemCount, newCards.size());
                                        }
                                        // Reset on every 200 or 201 reply, including one with a
                                        // null body.
                                        cursor = Lesson.baseUrl;
                                    break;
                                    case 401:
                                        if (!((G3Application) homeActivity.getApplication()).isPendingUrlSet()) {
                                            String msg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                                            AppUtils.restartHome(homeActivity, msg);
                                        }
                                        break;
                                    case 503:
                                        // メンテナンス対応
                                        homeActivity.showRootOverlay();
                                        break;
                                    default:
                                        try {
                                            // The exception is thrown only to be caught at once;
                                            // its constructor builds the message shown from the
                                            // context and the state.
                                            throw new HttpErrors.ConnectionFailedException(appContext, getState());
                                        } catch (HttpErrors.ConnectionFailedException e) {
                                            homeActivity.showRootMessage(e.message);
                                        }
                                }
                            }
                        }.execute();
                    }
                }
            });
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // There is only loader 0; onCreateLoader ignores the id and always returns a
        // TimelineLoader2.
        getLoaderManager().initLoader(0, null, this);
        // startStudyFab was found in onCreateView, which the framework runs before this callback.
        startStudyFab.setOnClickChildFABListener(new StartStudyClickListener(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills appContext, the static resources and homeActivity, presenter and pager, all of
        // which onCreateView and onCreateLoader use.
        setContext(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // appContext comes from setContext, which runs on attach before the loader is created.
        return new TimelineLoader2(appContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.act_frg__001_home_fragment, container, false);
        TextView startStudyText = (TextView) rootView.findViewById(R.id.startStudyText);
        cardList = (RecyclerView) rootView.findViewById(R.id.homeCardListRecyclerView);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        newPostCard = (PostCardViewNeo) rootView.findViewById(R.id.homeNewPostCard);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        startStudyFab = (StartStudyFAB) rootView.findViewById(R.id.startStudyFABLayout);
        // homeActivity is the static reference set in setContext.
        cardList.setLayoutManager(new LinearLayoutManager(homeActivity));
        // アイコン読み込み
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        // A missing, empty or literal null icon_url in the default preferences skips the block, so
        // setProfileImage is not called.
        String iconUrlStr = sp.getString("icon_url", null);
        if (iconUrlStr != null
                && !iconUrlStr.isEmpty()
                && !"null".equals(iconUrlStr)) {
            URL iconUrl = null;
            try {
                iconUrl = new URL(iconUrlStr);
            } catch (MalformedURLException e) {
                // A malformed URL is only logged, and setProfileImage then receives null.
                e.printStackTrace();
            }
            newPostCard.setProfileImage(iconUrl);
        }
        newPostCard.hideEditButton();
        newPostCard.setCardPostText(resources.getString(R.string.homeNewCardPost));
        newPostCard.setOnPostNewPostListener(new PostInsertHandler(this));
        newPostCard.setOnRequestFailedListener(new ErrorMessageHandler(this));
        newPostCard.setOnServerMaintenanceListener(new ErrorScreenHandler(this));
        // The scheme set here is replaced a few lines below by the theme's main color.
        swipeRefresh.setColorSchemeResources(R.color.mainColor);
        swipeRefresh.setOnRefreshListener(new PullRefreshListener(this));
        ThemeColors c = new ThemeColors(homeActivity.getApplicationContext());
        rootView.setBackgroundColor(c.backgroundColor());
        swipeRefresh.setColorSchemeColors(c.mainColor());
        newPostCard.setCardPostTextColor(c.buttonColorStates());
        accentColor = c.mainColor();
        startStudyFab.setButtonColor(c.mainColor());
        presenter.loadChapters();
        // Each view creation makes a new static loading dialog, replacing any earlier one; the
        // handler below and the error path of loadNextLearning both close the current instance.
        loadingDialog = ProgressDialog.newInstance(0, R.string.msg_loadingNow);
        final DismissHandler handler = new DismissHandler(loadingDialog);
        // Navigation reaches the loading dialog only through this handler.
        pager.setListener(new NavigationListenerImpl(handler));
        // Here the version check runs at most once per instance, and only if the fragment is
        // visible when its view is created; setUserVisibleHint starts later checks. The URL is
        // s3Url followed directly by configFileName.
        if (getUserVisibleHint() && versionChecker == null) {
            versionChecker = new VersionCheckTask(homeActivity);
            versionChecker.execute(String.format("%s%s", ServerConfig.s3Url, ServerConfig.configFileName), "version");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The cast to TimelineLoader2 holds because onCreateLoader builds every loader of this
        // fragment.
        JSONObject data = (JSONObject) result;
        BaseLoader loaderInstance = (TimelineLoader2) loader;
        // getState holds the reply's status code, which picks the branch.
        switch (loaderInstance.getState()) {
            case 200:
            case 201:
                showCards(data);
                break;
            case 401:
                // Unless the application has a pending URL set, a 401 restarts home with the
                // account-unavailable message.
                if (!((G3Application) homeActivity.getApplication()).isPendingUrlSet()) {
                    String msg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                    AppUtils.restartHome(homeActivity, msg);
                }
                break;
            case 503:
                // メンテナンス対応
                homeActivity.showRootOverlay();
                break;
            default:
                try {
                    throw new HttpErrors.ConnectionFailedException(appContext, loaderInstance.getState());
                } catch (HttpErrors.ConnectionFailedException e) {
                    homeActivity.showRootMessage(e.message);
                }
        }
        // Runs after every state, errors included: the loading view goes and the study button's
        // text fades.
        loadingLayout.setVisibility(View.GONE);
        resetFab();
    }

    @Override
    public void onPause() {
        super.onPause();
        // presenter is only set once setContext has run, so the check covers a pause before
        // attach.
        if (presenter != null) {
            presenter.showTestSet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint (boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        // Each time the fragment becomes visible, a new version check starts and replaces
        // versionChecker, but only while attached: before, the static homeActivity may still be
        // an earlier, finished home (onCreateView checks then).
        if (isUserVisible) { // ユーザに表示された
            if (isAdded()) {
                versionChecker = new VersionCheckTask(homeActivity);
                versionChecker.execute(String.format("%s%s", ServerConfig.s3Url, ServerConfig.configFileName), "version");
            }
        }
    }

    /**
     * 次の学習内容を取得して遷移する
     */
    public final void loadNextLearning() {
        new NextLearningTask(homeActivity, "home", false, null) {
            @Override
            public void onPostExecute(JSONObject result) {
                JSONObject json = (JSONObject) result;
                // Only navigation closes the loading dialog, so an error closes it here.
                if (getState() != 200 && getState() != 201) new DismissHandler(loadingDialog).sendMessage(Message.obtain());
                switch (getState()) {
                    case 200:
                    case 201:
                        // A successful reply with a null body does nothing further.
                        if (json != null) {
                            Score next = app.parser.ModelParser.parseScore(json);
                            // A Score whose type is no_next, compared without case, calls
                            // openCourseParent; any other type is passed on to handleNextLearning.
                            if (next.type.equalsIgnoreCase("no_next")) {
                                pager.openCourseParent();
                            } else {
                                pager.handleNextLearning(next);
                            }
                        }
                        break;
                    case 401:
                        if (!((G3Application) homeActivity.getApplication()).isPendingUrlSet()) {
                            String msg = homeActivity.getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                            AppUtils.restartHome(homeActivity, msg);
                        }
                        break;
                    case 503:
                        homeActivity.showRootOverlay();
                        break;
                    default:
                        try {
                            throw new HttpErrors.ConnectionFailedException(appContext, getState());
                        } catch (HttpErrors.ConnectionFailedException e) {
                            homeActivity.showRootMessage(e.message);
                        }
                }
            }
        }.execute();
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // The framework's onAttach(Context) also calls this method, so setContext runs here only
        // where the guard is true and is not run twice elsewhere.
        if (AppUtils.isPreMarshmallow()) {
            setContext(a);
        }
    }
    /**
     * 初期化処理
     * @param context アタッチ先のコンテキスト
     */
    public final void setContext (Context context) {
        // Called from whichever onAttach applies; since resources and homeActivity are static,
        // each attach overwrites what an earlier instance set.
        appContext = context.getApplicationContext();
        resources = getResources();
        // Throws ClassCastException unless the host is a G3HomeActivity.
        homeActivity = (G3HomeActivity) context; // 親のActivityをキャッシュする
        // Presenter and navigator are rebuilt on every attach, bound to the current host.
        presenter = new ChapterPresenter(this);
        pager = new HomeNavigator(homeActivity);
    }
    public void resetFab() {
        // The check lets this run before onCreateView has found the button.
        if (startStudyFab != null) {
            startStudyFab.fadeStartStudyText();
        }
    }

    /**
     * 工具箱チュートリアルの表示: after the first-run tutorial, opens the learning menu (the study
     * FAB's child buttons) so the user sees where study starts.
     */
    public void showToolBoxTutorial() {
        if (startStudyFab != null) {
            startStudyFab.showChildFab();
        }
    }

    /**
     * 各カードの「いいね！」ボタンの描画処理
     * @param tvDoLike いいねボタン
     * @param isFirstShow 初期のいいね済み状態
     * @param likeCount いいね！数
     * @param logId 対象のID
     */
    public final void bindLikeButton(
            final TextView tvDoLike, final boolean isFirstShow,
            final int likeCount, final int logId, final int sectionId, final int cardId, final boolean isSimpleLike) {
        // Initial look: when liked, accent color and the liked suffix; otherwise gray5 and the
        // like suffix, both after the formatted count.
        String likeCountStr = AppUtils.formatLikeCount(homeActivity, likeCount);
        final int gray5Color = ContextCompat.getColor(appContext, R.color.gray5);
        tvDoLike.setTextColor(isFirstShow ? accentColor : gray5Color);
        tvDoLike.setText(isFirstShow ? likeCountStr + resources.getString(R.string.homeCardDoesLiked) : likeCountStr + resources.getString(R.string.homeCardDoLike));
        // Captured at bind time, so clicks format the count with the activity that was current
        // when the button was bound.
        final Activity activity = homeActivity;
        tvDoLike.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The liked state is not stored; it is read back from the button's text color.
                final boolean currentState = tvDoLike.getCurrentTextColor() == accentColor;
                int modCount = likeCount;
                // The count only moves one step away from the bound value. Bound unliked with 4:
                // the first tap reads false, equal to isFirstShow, so modCount becomes 5 and the
                // button shows liked; the next tap reads true, which differs, so modCount stays 4.
                if (isFirstShow != !currentState) {
                    if (!isFirstShow) {
                        // 初期状態から新たにいいねした場合
                        modCount++;
                    } else {
                        modCount--;
                    }
                }
                // The card's item keeps the new state, so the card shows it when bound again.
                for (Lesson l : cards) {
                    // Every lesson in cards with this id is updated: for a simple like only status
                    // 0 lessons, in summary; otherwise only status 3 lessons, in schedule.
                    if (l.id == logId && isSimpleLike && l.status == 0) { l.summary.liked = !currentState; l.summary.likeCount = modCount; }
                    if (l.id == logId && !isSimpleLike && l.status == 3) { l.schedule.liked = !currentState; l.schedule.likeCount = modCount; }
                }
                String likeCountStr = AppUtils.formatLikeCount(activity, modCount);
                // The label flips before the request is sent; the replies below only close the
                // dialog and handle errors, leaving the label as set here.
                tvDoLike.setTextColor(currentState ? gray5Color : accentColor);
                tvDoLike.setText(currentState ? likeCountStr + resources.getString(R.string.homeCardDoLike) : likeCountStr + resources.getString(R.string.homeCardDoesLiked));
                // One static dialog serves all like buttons; it is created on first use and shown
                // only when not already added, so quick repeated taps do not add it twice.
                if (likeLoadingDialog == null) {
                    likeLoadingDialog = ProgressDialog.newInstance(0, R.string.msg_scSendNow);
                }
                // Each request gets its own handler around the shared dialog, and its reply closes
                // the dialog first, whatever the state.
                final DismissHandler handler = new DismissHandler(likeLoadingDialog);
                if (likeLoadingDialog != null
                        && !likeLoadingDialog.isAdded()) {
                    likeLoadingDialog.show(homeActivity.getFragmentManager(), "LikeLoadingDialog");
                }
                // A simple like goes by logId alone; the other kind also sends sectionId and
                // cardId.
                if (isSimpleLike) {
                    new ToggleLikeTask(homeActivity, logId, null) {
                        @Override
                        public void onPostExecute(JSONObject result) {
                            handler.sendMessage(Message.obtain());
                            switch (getState()) {
                                case 200:
                                case 201:
                                    break;
                                case 401:
                                    if (!((G3Application) homeActivity.getApplication()).isPendingUrlSet()) {
                                        String msg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                                        AppUtils.restartHome(homeActivity, msg);
                                    }
                                    break;
                                case 503:
                                    homeActivity.showRootOverlay();
                                    break;
                                default:
                                    try {
                                        throw new HttpErrors.ConnectionFailedException(appContext, getState());
                                    } catch (HttpErrors.ConnectionFailedException e) {
                                        homeActivity.showRootMessage(e.message);
                                    }
                            }
                        }
                    }.execute();
                } else {
                    new CardCommentLikeRequest(homeActivity, sectionId, cardId, logId, null) {
                        @Override
                        public void onPostExecute(JSONObject result) {
                            handler.sendMessage(Message.obtain());
                            switch (getState()) {
                                case 200:
                                case 201:
                                    break;
                                case 401:
                                    if (!((G3Application) homeActivity.getApplication()).isPendingUrlSet()) {
                                        String msg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                                        AppUtils.restartHome(homeActivity, msg);
                                    }
                                    break;
                                case 503:
                                    homeActivity.showRootOverlay();
                                    break;
                                default:
                                    try {
                                        throw new HttpErrors.ConnectionFailedException(appContext, getState());
                                    } catch (HttpErrors.ConnectionFailedException e) {
                                        homeActivity.showRootMessage(e.message);
                                    }
                            }
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * Simple likes pass -1 for section and card, which bindLikeButton only sends with the other
     * request type.
     */
    public static void bindLikeButtonSimple(HomeFragment f, TextView en, boolean initState, int numLike, int logId) {
        f.bindLikeButton(en, initState, numLike, logId, -1, -1, true);
    }

    public static void bindLikeButtonCounted(HomeFragment f, TextView en, boolean initState, int numLike, int logId, int section, int card) {
        f.bindLikeButton(en, initState, numLike, logId, section, card, false);
    }


    /**
     * 各カードの「削除」ボタンの描画
     * @param imDelete 削除ボタン
     * @param item 削除対象のカード
     */
    public final void bindDeleteButton(ImageView imDelete, final Lesson.Challenge item) {
        imDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms; the cancel button closes the alert
                // without action.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.confirmPostDelete))
                        .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 削除処理
                                if (deleteLoadingDialog == null) {
                                    // Same static, lazily created dialog pattern as the like
                                    // button, under its own tag.
                                    deleteLoadingDialog = ProgressDialog.newInstance(0, R.string.msg_scSendNow);
                                }
                                final DismissHandler handler = new DismissHandler(deleteLoadingDialog);
                                if (deleteLoadingDialog != null
                                        && !deleteLoadingDialog.isAdded()) {
                                    deleteLoadingDialog.show(homeActivity.getFragmentManager(), "DeleteLoadingDialog");
                                }
                                new ActionDetailTask(homeActivity, item.actionId, null) {
                                    @Override
                                    public void onPostExecute(JSONObject result) {
                                        handler.sendMessage(Message.obtain());
                                        Integer integerObj = getState();
                                        switch (getState()) {
                                            case 200:
                                            case 201:
                                                // なにもせず抜けます
                                                break;
                                            // Only 204 removes the card: the first lesson whose id
                                            // equals actionId leaves cards and the whole list is
                                            // redrawn; 200 and 201 leave the list as it is.
                                            case 204:
                                                for (Lesson l : cards) {
                                                    if (l.id == item.actionId) {
                                                        cards.remove(l);
                                                        cardAdapter.notifyDataSetChanged();
                                                        // Breaking right after remove ends the for-each,
                                                        // whose next step would otherwise throw
                                                        // ConcurrentModificationException.
                                                        break;
                                                    }
                                                }
                                                break;
                                            case 401:
                                                if (!((G3Application) homeActivity.getApplication()).isPendingUrlSet()) {
                                                    String msg = getString(R.string.err_thisAccountIsCurrentlyNotAvailable);
                                                    AppUtils.restartHome(homeActivity, msg);
                                                }
                                                break;
                                            case 503:
                                                homeActivity.showRootOverlay();
                                            break;
                                            default:
                                                try {
                                                    throw new HttpErrors.ConnectionFailedException(appContext, getState());
                                                } catch (HttpErrors.ConnectionFailedException e) {
                                                    homeActivity.showRootMessage(e.message);
                                                }
                                        }
                                    }
                                }.execute();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null).show();
            }
        });
    }

    /**
     * 各カードの「コメント」ボタンの描画
     * @param tvDoComment コメントボタン
     * @param item コメント対象のカード
     */
    public final void bindCommentButton(TextView tvDoComment, final Lesson item) {
        // The count is bundle.remainingCount plus the number of results. For example, 2 and 3
        // results give "5" plus the suffix.
        int numComment = 0;
        // A null summary leaves the count at zero.
        if (item.summary != null) {
            numComment += item.summary.bundle.remainingCount;
            if (item.summary.bundle.results != null) {
                numComment += item.summary.bundle.results.length;
            }
            LogUtils.log("home", "settingCommentButton mid");
        }
        // With comments, the text is the count, its suffix and a line break before the comment
        // label; with none, only a line break, so the label sits on the second line either way.
        String prefix = (numComment > 0) ? String.valueOf(numComment) + homeActivity.getString(R.string.commentSuffix) + SystemConstants.lineSeparator : SystemConstants.lineSeparator;
        tvDoComment.setText(prefix + homeActivity.getString(R.string.doComment));
        tvDoComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item.courseId and item.rank go in as course and chapter id, with no Section,
                // and the flag marks a timeline comment tap.
                openStudyCardActivity(HomeFragment.this, item.courseId, item.rank, null, item.card, true);
            }
        });
    }

    /**
     * 選択したStudyCardの勉強画面に遷移します
     * @param f 呼び出し元のフラグメント
     * @param courseId 対象カードのコースID
     * @param chapterId 対象カードのセクションID
     * @param s 対象カードのSectionオブジェクト
     * @param studyCard 対象カードのStudyCardオブジェクト
     */
    public static void openStudyCardActivity(HomeFragment f,
                                              int courseId, int chapterId, Section s, Card studyCard,
                                              boolean isFromTimelineOnClickCardComment) {
        // Does nothing when the fragment is detached.
        if (!f.isDetached()) {
            Bundle nextState = new Bundle();
            nextState.putInt("course_id", courseId);
            // -1 means no chapter, and section_id is then left out of the bundle.
            if (chapterId != -1) {
                nextState.putInt("section_id", chapterId);
            }
            if (s != null) {
                nextState.putSerializable("section", s);
            }
            // The intent carries no extras; this bundle reaches PrepareStudyCard through the
            // application's saved state.
            nextState.putSerializable("studycard", studyCard);
            nextState.putBoolean("is_from_timeline_on_click_card_comment", isFromTimelineOnClickCardComment);
            ((G3Application)homeActivity.getApplication()).setSavedState(nextState);
            // Request code 1 sends the result back to this fragment's onActivityResult.
            f.startActivityForResult(new Intent(f.appContext, PrepareStudyCard.class),
                    1);
            homeActivity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out);
        }
    }
    /**
     * ホーム画面に表示するエントリーをフィルタリング
     * @param items ホームに表示するエンティティの配列
     * @return 表示対象のエントリーのリスト
     */
    public final ArrayList<Lesson> filterCards(Lesson[] items) {
        ArrayList<Lesson> ret = new ArrayList<>();
        for (Lesson item : items) {
            // Only status 2 items are checked: statuses 0, 2 with quiz index -1, 2 with quiz index
            // 0 and 3 keep three items, in their original order.
            if (item.status != 2) {
                // ステータスが2以外はそのまま追加
                ret.add(item);
            }else if (item.quiz.index >= 0) {
                // ステータスが2の場合は値が0以上のもののみ追加
                ret.add(item);
            }
        }
        return ret;
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    public interface HomeListener {}
}
