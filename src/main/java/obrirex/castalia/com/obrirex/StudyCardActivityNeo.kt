/*
 * Shows a single study card: a media area (the video player for types 20, 21 and 23, the audio
 * player for 40), a side text module, a header and footer, and an optional comment list with a
 * posting box. onCreate restores the navigation parameters, then calls bindParameters to split the
 * card's modules into mediaModule and sideModule, and bindHeaderAndFooter to wire the views from
 * those fields. The activity is registered on AppBus only between onResume and onPause, so the
 * @Subscribe handlers receive events only while it is in the foreground. Back and stop handling
 * can be taken over by listeners that other classes inject through setBackListener and
 * setStopListener.
 */
package obrirex.castalia.com.obrirex

import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.home.ActionClickListener
import app.home.CardActionClickListener
import app.home.CommentPostCallback
import app.home.KeyboardVisibilityListener
import app.home.LearningTextBodyHandler
import app.home.PullToBackHandler
import app.home.ScHeaderBackListener
import app.home.StudyCardClickListener
import app.api.loaders.CardCommentSubmitRequest
import app.api.loaders.SectionCardsTask
import app.config.error.ConnectionFailedException
import app.common.DismissHandler
import app.common.OnDoneListener
import app.common.PrefKey
import app.common.marker.Marker
import app.common.marker.PlayerLayoutHelper
import app.theme.ThemeColors
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.TrackingGate
import app.study.nav.event.UserAction
import app.event.AppBus
import app.event.CardMenuAction
import app.event.NavigationTarget
import app.event.StudyCardFinishEvent
import app.courses.model.Module
import app.navigation.StudyCardNavigator
import app.parser.fixEmptyParagraphs
import app.parser.makeThemedSnackbar
import app.parser.restartHome
import app.parser.showMaintenanceSnackbar
import app.prefs.getApiToken
import app.ui.ProgressDialog
import app.module.lazy.PullBackTextView
import obrirex.castalia.com.obrirex.customparts.G3AudioPlayerNeo
import obrirex.castalia.com.obrirex.customparts.G3VideoPlayer
import com.google.android.youtube.player.YouTubeBaseActivity
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.act__study_card_layout_neo.*
import mn.bagshiintuslah800.bagshiin_tuslah.R
import org.json.JSONException
import org.json.JSONObject

/** 学習カード画面。 */
open class StudyCardActivityNeo  : YouTubeBaseActivity(), Marker {
    /**
     * Set only by bindParameters. It stays null when the card has a single module whose type is
     * not one of the media types.
     */
    private var mediaModule: Module? = null                     // 表示するメディア

    /** 2つ目のモジュール、またはメディア以外の単独のモジュール。 */
    var sideModule: Module? = null
        private set
    /**
     * Restored in onCreate and written back in onSaveInstanceState. Many methods dereference it
     * with !!, so they assume onCreate has filled it.
     */
    var parameters: StudyCardNavigator.NavigationParams? = null
        private set
    /**
     * Created once in onCreate and added to the root layout. layoutVideoPlayer later resizes it
     * for the current orientation.
     */
    private var backText: PullBackTextView? = null              // 引っ張りで戻る文字列
    /**
     * Post-incremented for each comment-list load, so each load gets a new ID (0, then 1, and so
     * on).
     */
    private var loaderId = 0                                    // コメント一覧に対して付与するローダーID

    /**
     * Invoked on every onStop and never cleared, so it stays active until it is replaced.
     */
    private var stopListener: OnDoneListener? = null       // onStop時に呼ばれるリスナー
    /**
     * One-shot: onBackPressed calls it once and then sets it back to null.
     */
    private var backListener: OnDoneListener? = null       // バックキー押下時のリスナー


    /** アプリケーションを[G3Application]で取得します。 */
    fun getG3App(): G3Application {
        return application as G3Application
    }


    /** プレイヤーＩＤを保存データから取得します。 */
    fun getPlayerId(): Int {
        // Returns -1 when no player ID has been stored.
        return getPrefs().getInt("player_id", -1)
    }


    /** SharedPreferencesを取得します。 */
    fun getPrefs(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }


    /** 遷移のためのヘルパークラスを作成します。 */
    fun createHelper(): StudyCardNavigator {
        return StudyCardNavigator(this)
    }


    // Views -------------------------------------------------------------------------------------

    /** テキスト表示欄のスクロールを元に戻します。 */
    fun resetTextBody() {
        scTextBody.disableTouch()
    }


    /** コメントの表示をするかどうかを返します。 */
    fun isCommentAllowed(): Boolean {
        // Comments are shown by default when the preference has never been written.
        return getPrefs().getBoolean(PrefKey.is_allow_study_card_comment.name, true)
    }


    /** コメント欄がフォーカスしているかどうかを確認します。 */
    fun isCommentFocused(): Boolean {
        // Returns false when no view has focus at all.
        return currentFocus?.let { focus ->
            focus.id == scCommentPostEditText.id
        } ?: false
    }


    /** 横向きで、かつ音声以外のメディアがあるかどうかで横レイアウトにするかを判定して返します。 */
    fun shouldUseLandscapeLayout(): Boolean {
        // For example, landscape with a module of type "21" gives true, landscape with type "40"
        // gives false, and portrait always gives false. The type check ignores case.
        val isOrientationLandscape =
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val mediaModule = this.mediaModule
        val hasIMG = mediaModule != null && !mediaModule.type.equals("40", true)
        val sdkInt = Build.VERSION.SDK_INT
        return isOrientationLandscape && hasIMG
    }

    /** 動画カードのレイアウトを適時変更します。*/
    fun layoutVideoPlayer() {
        // A player in fullscreen keeps its current layout, so the whole relayout is skipped,
        // including the back text.
        if (!scVideoPlayer.isFullscreen()) {
            val mPlayer = scVideoPlayer
            val root = scRootLayout
            PlayerLayoutHelper(this, mPlayer, root).let { helper ->
                if (!helper.player.isFullscreen()) {
                    when (helper.activity.resources.configuration.orientation) {
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            // In landscape the media fills the area to the right of the anchor
                            // view, and its second child is centred in it.
                            helper.mediaLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                            helper.mediaLayoutParams.height = helper.mediaLayoutParams.width
                            helper.mediaLayoutParams.addRule(RelativeLayout.RIGHT_OF, helper.anchorView.id)
                            (helper.mediaLayout.getChildAt(1).layoutParams as FrameLayout.LayoutParams)
                                    .gravity = Gravity.CENTER
                            // Passing 0 as the subject removes the rule, so the body is no longer
                            // stacked below the media and sits left of the anchor instead.
                            helper.cardBodyScrollLayoutParams.addRule(RelativeLayout.BELOW, 0)
                            helper.cardBodyScrollLayoutParams.addRule(RelativeLayout.LEFT_OF,
                                    helper.anchorView.id)
                        }

                        // In portrait the side-by-side rules are cleared (subject 0), and the body
                        // is placed below the media layout.
                        Configuration.ORIENTATION_PORTRAIT -> {
                            helper.mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            helper.mediaLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0)
                            helper.cardBodyScrollLayoutParams.addRule(RelativeLayout.BELOW,
                                    helper.mediaLayout.id)
                            helper.cardBodyScrollLayoutParams.addRule(RelativeLayout.LEFT_OF, 0)
                        }
                    }

                    // Runs after the layout params change, so the thumbnail is sized for the new
                    // arrangement.
                    helper.player.updateThumbnailSize()
                }
            }
            backText?.getPulledParams(shouldUseLandscapeLayout())
        }
    }


    /** ルートレイアウトにスナックバーを表示します。 */
    fun refreshRootLayout() {
        showMaintenanceSnackbar(scRootLayout).show()
    }


    /** エラーメッセージを出力します。 */
    fun showUnavailableMessage() {
        // When a pending URL is set, no message is shown and home is not restarted.
        if (!getG3App().isPendingUrlSet) {
            restartHome(this, getString(R.string.err_thisAccountIsCurrentlyNotAvailable))
        }
    }

    // ライフサイクル ----------------------------------------------------------------------------

    override fun onBackPressed() {
        // An injected listener takes over the back key completely. It is cleared after one use, so
        // the next press gets the default handling again.
        backListener?.let {
            it.onDone()
            backListener = null
        } ?: run {
            // parameters and its card are dereferenced with !! here, before the null fallback
            // further down is reached.
            EventLogger.logEvent(applicationContext, ScreenName.CARD.code,
                    UserAction.BACK.code, ScreenName.ANY.code, parameters!!.studyCard!!.id)
            parameters?.let {
                if (!it.isStudyCardOpenedFromSignBoard &&
                        !it.isStudyCardOpenedFromTerm &&
                        !it.isStudyCardOpenedFromStarList) {// 目次の学習カードからのみ有効
                    // Only a card opened from the table of contents goes back by opening a card
                    // through the navigator. Cards opened from the sign board, term or star list
                    // finish normally.
                    createHelper().openCard(it)
                } else super.onBackPressed()
            } ?: super.onBackPressed()
        }
    }


    /**
     * Only the video types need a relayout on rotation. Audio and other modules keep their layout.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        mediaModule?.let {
            when (mediaModule?.type) {
                "20",
                "21",
                "23" -> layoutVideoPlayer()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        try {
            // Parameters held by the application take priority over the instance-state bundle.
            getG3App().savedState?.let {
                parameters = StudyCardNavigator.NavigationParams(it)
            }
        } catch (e: Exception) {
            // If reading the saved state fails, a finish event is posted with isFinishAudio set to
            // true.
            AppBus.bus.post(StudyCardFinishEvent(true))
            e.printStackTrace()
        } finally {
            // Runs in finally, so the application's saved state is consumed exactly once, whether
            // or not parsing succeeded.
            getG3App().clearSavedState()
        }

        // Falls back to the bundle written by onSaveInstanceState under the key "parameters".
        if (parameters == null && savedInstanceState != null) {
            parameters = StudyCardNavigator.NavigationParams(savedInstanceState.getBundle("parameters"))
        }

        // バンドルからパラメーターを取得できなければここで落とす
        val params = parameters!!.apply { bindParameters(this) }

        mediaModule?.let {
            // Only type "21" needs the player's controller fragment, which is initialised with 0.
            if (mediaModule!!.type.equals("21", ignoreCase = true)) {
                mediaModule?.let {
                    if (it.type.equals("21", ignoreCase = true)) {
                        scVideoPlayer.initControllerFragment(0) // コントローラ初期化
                    }
                }
            }
        }

        // ヘッダー、フッターの初期化
        bindHeaderAndFooter(params, true)

        if (backText == null) {//戻るテキスト挿入
            backText = PullBackTextView(this)
            scRootLayout.addView(backText)
            backText?.applyTextWidth(shouldUseLandscapeLayout())
        }

        // 条件に当てはまる場合は引っ張りで戻る操作を無効にする
        if (params.studyCard!!.numberInSection <= 1 || //カードが1であるか
                params.isStudyCardOpenedFromSignBoard ||
                params.isStudyCardOpenedFromTerm ||
                params.isStudyCardOpenedFromStarList) {
            scPullToBackLayout.isEnabled = false
        }
        scPullToBackLayout.setScBackText(backText)
        scPullToBackLayout.setBackScHandle(PullToBackHandler(this))

        // セクションデータの取得
        if (!params.isStudyCardOpenedFromSignBoard &&
                !params.isStudyCardOpenedFromTerm) {
            SectionCardsTask(this, params.section!!.id,
                    params.studyCard!!.id, null).execute()
        }

        // テーマ設定
        ThemeColors(applicationContext).apply {
            //領域外
            scRootLayout.setBackgroundColor(backgroundColor())
        }
        // A layout listener on the root view is used to watch keyboard visibility.
        scRootLayout.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityListener(this))
    }

    @Subscribe
    open fun onFinishEvent(event: StudyCardFinishEvent) {
        // The audio player is released unless it is still playing and the event does not ask for
        // audio to stop. So with isFinishAudio false, playing audio is left running.
        if (scAudioPlayer as? G3AudioPlayerNeo != null) {
            if (!scAudioPlayer.isPlaying() || event.isFinishAudio) {
                scAudioPlayer.releasePlayer()
            }
        }

        if (scVideoPlayer as? G3VideoPlayer != null) {
            scVideoPlayer.resumePlayback()
        }

        finish()
    }

    override fun onPause() {
        // Unregistering first stops bus events from reaching this activity while it is paused.
        AppBus.bus.unregister(this)

        mediaModule?.let {
            // Every media type except audio pauses the video player.
            if (!it.type.equals("40", ignoreCase = true)) {
                scVideoPlayer.pausePlayback()
            }
        }
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        AppBus.bus.register(this)

        // If mediaModule is still null, the modules are split again on each resume. This holds,
        // for example, for a card whose only module is a text module.
        if (mediaModule == null) {
            bindParameters(parameters!!)
        }

        mediaModule?.let {

            when (mediaModule?.type) {
                "20",
                "21",
                "23" -> {
                    scVideoPlayer.setMediaModule(it)
                    scVideoPlayer.visibility = View.VISIBLE
                    layoutVideoPlayer()
                }
                "40" -> {
                    // The isPlaying check keeps a returning activity from restarting audio that is
                    // already playing.
                    if (!scAudioPlayer.isPlaying()) {
                        scAudioPlayer.playUrl(it.url)
                        scAudioPlayer.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        parameters?.let {
            // Read back under the same key in onCreate when the application holds no saved state.
            outState.putBundle("parameters", it.params)
        }
    }


    override fun onStop() {
        // Called before super.onStop, so the listener runs while the activity is still in its
        // stopping state.
        stopListener?.onDone()
        super.onStop()
    }


    // -------------------------------------------------------------------------------------------

    @Subscribe
    open fun subscribeHeaderEvent(event: CardMenuAction) {
        // The star branches only read the card ID, which throws if it is missing, and query the
        // tracking gate. Only CLOSE and SING_BOARD write an event.
        when (event) {
            CardMenuAction.STAR_ON -> {
                // カードIDの存在を確認してから記録します
                parameters!!.studyCard!!.id
                TrackingGate.isTrackingEnabled()
            }

            CardMenuAction.STAR_OFF -> {
                // カードIDの存在を確認してから記録します
                parameters!!.studyCard!!.id
                TrackingGate.isTrackingEnabled()
            }

            CardMenuAction.CLOSE -> {
                EventLogger.logEvent(applicationContext, ScreenName.CARD.code,
                        UserAction.CLOSE_X.code, ScreenName.ANY.code, parameters!!.studyCard!!.id)
            }

            CardMenuAction.SING_BOARD -> {
                EventLogger.logEvent(applicationContext, ScreenName.CARD.code,
                        UserAction.CLICK_SIGN_BOARD.code, ScreenName.SIGN_BOARD_MENU.code,
                        parameters!!.studyCard!!.id)
            }
        }
    }

    @Subscribe
    open fun subscribeSignBoardEvent(event: NavigationTarget) {
        // Each sign-board destination is logged with the sign-board menu as its source screen.
        when (event) {
            NavigationTarget.GO_TO_HOME -> {
                EventLogger.logEvent(applicationContext, ScreenName.SIGN_BOARD_MENU.code,
                        UserAction.GO_TO_HOME.code, ScreenName.HOME.code)
            }

            NavigationTarget.GO_TO_CHAPTER_LIST -> {
                EventLogger.logEvent(applicationContext, ScreenName.SIGN_BOARD_MENU.code,
                        UserAction.GO_TO_COURSE_LIST.code, ScreenName.COURSE_LIST.code)
            }
            NavigationTarget.GO_TO_COURSE_LIST -> {
                EventLogger.logEvent(applicationContext, ScreenName.SIGN_BOARD_MENU.code,
                        UserAction.GO_TO_CHAPTER_LIST.code, ScreenName.CHAPTER_LIST.code,
                        extraParam = parameters!!.courseId)
            }

            NavigationTarget.BACK -> {
                EventLogger.logEvent(applicationContext, ScreenName.SIGN_BOARD_MENU.code,
                        UserAction.BACK.code, ScreenName.CARD.code,
                        extraParam = parameters!!.studyCard!!.id)
            }
        }
    }
    // -------------------------------------------------------------------------------------------


    /* ========================================= ビュー制御 =======================================*/

    /** 画面の子パーツを生成して設定します。 */
    fun bindParameters(params: StudyCardNavigator.NavigationParams) {
        // Nothing changes when the card is null. In that case only the empty-paragraph fix on an
        // already set sideModule runs.
        params.studyCard?.let { studyCard ->
            val modules = studyCard.modules
            // With exactly one module, that module becomes either the media or the side module,
            // never both.
            if (modules.size == 1) {    // １つの場合
                mediaModule = null
                sideModule = null

                var type: String? = ""
                if (modules[0] is Module) {
                    type = modules[0].type
                }

                var status = false
                // Media types 20 to 23 show the media layout, and type 40 shows the audio player.
                // Any other type, including null, leaves status false.
                when (type) {
                    //SCW カードにあるアイテムの種類
                    "20",
                    "21",
                    "22",
                    "23" -> {
                        mediaModule = modules[0]
                        scMediaLayout.visibility = View.VISIBLE
                        status = true
                    }
                    "40" -> {
                        mediaModule = modules[0]
                        scAudioPlayer.visibility = View.VISIBLE
                        status = true
                    }
                }

                // A single module that is not media becomes the side module, and the media area is
                // hidden.
                if (!status) {
                    sideModule = modules[0]
                    scMediaLayout.visibility = View.GONE
                }

            } else {    // ２つの場合
                // Any count other than one takes this branch. It reads indices 0 and 1, so the
                // card needs at least two modules, and the first one is always treated as media.
                mediaModule = modules[0]
                sideModule = modules[1]
            }
        }

        // Empty paragraphs in the side module's HTML are normalised once, here, before the text is
        // displayed.
        sideModule?.apply { bodyHtml = fixEmptyParagraphs(bodyHtml) }
    }


    /** ヘッダー、フッターの制御を行います。 */
    fun bindHeaderAndFooter(params: StudyCardNavigator.NavigationParams, requestBodyFocus: Boolean) {
        val studyCard = params.studyCard!!
        val section = params.section!!
        // The header has three modes: term or sign board hides progress, star list shows the star
        // and go-to menu with limits, and the table of contents shows listeners, the overflow menu
        // and progress such as 3 of 10.
        if (params.isStudyCardOpenedFromTerm ||
                params.isStudyCardOpenedFromSignBoard) {
            scHeader.hideProgressViews()
        } else {
            if (params.isStudyCardOpenedFromStarList) {
                scHeader.showStarAndGoto()
                scHeader.setOverflowMenuWithLimits(
                        params.courseId, section.id, studyCard.id)
            } else {
                scHeader.setupListeners()
                scHeader.setOverflowMenuOnClickListener(params.courseId)
                scHeader.setProgressFraction(studyCard.numberInSection, studyCard.countInSection)
            }
        }

        // The star state is bound from the stored player ID (-1 if none is stored), the API token
        // and the card's clipped flag.
        scHeader.bindStar(getPlayerId(),
                section.id,
                studyCard.id,
                getPrefs().getApiToken(),
                studyCard.isClipped)

        scHeader.setOnClickHeaderItemListener(ScHeaderBackListener(this, params, section, studyCard))

        // （次へ）ボタン押下時の処理
        val studyCard2 = params.studyCard!!
        val section2 = params.section!!
        // The next button is hidden for every opening from outside the table of contents,
        // regardless of the modules.
        if (params.isStudyCardOpenedFromTerm ||
                params.isStudyCardOpenedFromSignBoard ||
                params.isStudyCardOpenedFromStarList) {
            scFooter.hideNextButton()
        } else {
            // The side module's type decides whether the next button is shown. A card with no side
            // module gets an action listener and the contact text instead.
            sideModule?.let {
                when (it.type) {
                    // 以下の種別では次へボタンを使わない
                    "51",
                    "53",
                    "54",
                    "55",
                    "60",
                    "61",
                    "70"
                    -> scFooter.hideNextButton()
                    else -> scFooter.setNextButtonOnClick(
                            StudyCardClickListener(this, studyCard2, section2))
                }
            } ?: run {
                scFooter.setNextButtonOnClick(
                        CardActionClickListener(this, studyCard2, section2))
                scFooter.settingContanctText(studyCard2.id)
            }
        }

        scTextBody.setActivity(this)

        //scw cardbody
        scTextBody.settingTextInStudyCard(studyCard)
        scTextBody.setOnSetCardHeightListener(LearningTextBodyHandler(this, studyCard))

        // コメントパーツの表示、非表示
        when (studyCard.cardType) {
            // 種別5のカードでは表示を変更しない
            5 -> {
            }

            else -> {
                if (studyCard.cardType == 0 && isCommentAllowed() && !params.isStudyCardOpenedFromSignBoard) {
                            scCommentList.setActivity(this)
                           val bundle = Bundle()
                           bundle.putInt("section_id", section.id)
                           bundle.putInt("studycard_id", studyCard.id)
                           // scCommentList is the loader callback. It receives the section and
                           // card IDs in the bundle.
                           loaderManager.initLoader(loaderId++, bundle, scCommentList)

                    scCommentPostText.setOnClickListener(
                            ActionClickListener(this, section.id, studyCard.id))

                    // From the star list, focus moves to the comment editor. Otherwise the body
                    // takes focus when this is requested, or when the comment editor does not
                    // already hold it, so a rebind with false keeps the user typing.
                    if (params.isStudyCardOpenedFromStarList) {
                        scCommentPostEditText.requestFocus()
                    } else if (requestBodyFocus || !isCommentFocused()) {
                        scTextBody.requestFocus()
                    }

                } else {
                    // All four comment views are hidden together so that no divider or title is
                    // left without content.
                    scCommentList.visibility = View.GONE
                    scCommentPostLayout.visibility = View.GONE
                    scCommentTopDivider.visibility = View.GONE
                    scCommentTitle.visibility = View.GONE
                }
            }
        }

    }


    /** バックキー押下時の処理を差し込みます。これをセットすると、このリスナにのみ処理が依託されます。 */
    fun setBackListener (listener: OnDoneListener) {
        // The listener replaces the default back handling for one press only.
        this.backListener = listener
    }


    fun setStopListener(listener: OnDoneListener) {
        this.stopListener = listener
    }

    /** エラーを表示します。 */
    fun showError(errorCode: Int) {
        try {
            // The exception is thrown and caught right away so that its message, built from the
            // error code, can be shown in a themed snackbar.
            throw ConnectionFailedException(applicationContext, errorCode)
        } catch (ce: ConnectionFailedException) {
            makeThemedSnackbar(scRootLayout, ce.message).show()
        }
    }


    // ユーティリティ ----------------------------------------------------------------------------

    // 本文の高さを計算します。
    open fun calculateBodyHeight(getH: Int): Int {
        // For example, a root of 1920 with a header of 150, a footer of 120, a media layout of
        // 540, a comment box of 100 and a margin of 40 (no padding) leaves 970 for the body.
        var oTH = scRootLayout.measuredHeight // ROOTの高さチェック
        oTH -= scHeader.height
        oTH -= scHeader.paddingTop
        oTH -= scFooter.height
        oTH -= scFooter.paddingBottom
        if (mediaModule != null) {
            oTH -= scMediaLayout.height
        }
        // The comment box height is subtracted only when getH is 0.
        if (getH == 0 && scCommentPostLayout is RelativeLayout) {
            oTH -= scCommentPostLayout.height // コメント入力欄を変数に含む
        }
        oTH -= resources.getDimensionPixelSize(R.dimen.scBodyDefaultSizeMargin)
        return oTH
    }

    // ---------
    open val layoutId: Int
        get() = R.layout.act__study_card_layout_neo


    /** 引数のIDとメッセージを用いてコメントを投稿します。 */
    fun postComment(view: View, sectionId: Int, studyCardId: Int) {
        val et = scCommentPostEditText
        val comment = et.text.toString()
        // A string with only whitespace is not empty, so it is still posted.
        if (comment.isEmpty()) {
            // 空を投稿しようとした場合中止
            makeThemedSnackbar(scRootLayout, getString(R.string.scCommentStrNothing)).show()
        } else {
            // The progress dialog is shown before the request starts. DismissHandler holds it so
            // that the callback can close it when the request finishes.
            val pd = ProgressDialog.newInstance(0, R.string.msg_scSendNow)
            pd.show(fragmentManager, "CommentPostLoading")
            // プログレス終了処理をオブジェクトに持たせる
            val handler = DismissHandler(pd)

            // The request body is a JSON object of the form {"text": comment}.
            val jo = JSONObject()
            try {
                jo.put("text", comment)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            CardCommentSubmitRequest(this, sectionId, studyCardId,
                    jo, CommentPostCallback(this, handler, view)).execute()
        }
    }


}
