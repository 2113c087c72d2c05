/*
 * Shows one card of a test set, builds the answer widget that matches the card's body module type,
 * and writes the player's answer, correctness and time back into the card. newInstance puts the
 * card, body height and 1-based position into the arguments, and the lazy properties read them
 * from there later. onViewCreated builds the widget and wires the header, footer and pull-to-back
 * layout. onCardShown then restores past answers, starts media and the timer, and sets
 * answerPending. saveAnswer stops the timer and media and copies the answer into the card only
 * while answerPending is set. Every instance shares one TestSetBody reference, whose window token
 * is used to hide the soft keyboard.
 */
package app.courses.testset

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.home.ResourceIds
import app.common.Stopwatch
import app.common.marker.Marker
import app.common.marker.PlayerHeaderLayoutHelper
import app.courses.model.Card
import app.module.lazy.Countable
import app.module.lazy.PullBackTextView
import app.module.lazy.ReorderQuizLayout
import obrirex.castalia.com.obrirex.customparts.testset.TestSetBody
import unnamed.FullscreenToggle

import obrirex.castalia.com.obrirex.customparts.G3AudioPlayerNeo
import obrirex.castalia.com.obrirex.customparts.G3VideoPlayer
import obrirex.castalia.com.obrirex.customparts.ScChoiceGroup
import obrirex.castalia.com.obrirex.customparts.ScFooter
import obrirex.castalia.com.obrirex.customparts.ScHeader
import obrirex.castalia.com.obrirex.customparts.ScInputFillBlankLayout
import obrirex.castalia.com.obrirex.customparts.ScLearningTextBodyLayout
import obrirex.castalia.com.obrirex.customparts.studycard.PullToBackLayoutNeo

import mn.bagshiintuslah800.bagshiin_tuslah.R

import app.parser.ModelParser

class TestSetCardFragment : Fragment(), Marker {

    /**
     * testSetBody lives in the companion, so every card fragment shares it. The latest view
     * inflated into a new TestSetBody container stores it, and onDestroyView clears it when the
     * activity is gone, finishing or being recreated.
     */
    companion object Factory {
        // ソフトキーボードを閉じる際の window token 取得用
        private var testSetBody: TestSetBody? = null

        /**
         * The arguments go into a Bundle rather than into fields, so they are restored with the
         * fragment. The card must be Serializable, and the position is 1-based, to match
         * isFirstCard (1) and isLastCard (countInSection).
         */
        fun newInstance(card: Card, bodyHeight: Int, position: Int): TestSetCardFragment {
            val fragment = TestSetCardFragment()
            val args = Bundle()
            args.putSerializable("card", card)
            args.putInt("body_height", bodyHeight)
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }

    val card: Card by lazy {
        // This is read on first access, so the arguments must already be set, as newInstance does;
        // reading them earlier throws at the !! operator.
        arguments!!.getSerializable("card") as Card
    }

    val bodyHeight: Int by lazy {
        arguments!!.getInt("body_height")
    }

    var cardBody: Countable<*>? = null
    private var cardHeight: Int = 0
    private val position: Int by lazy {
        arguments!!.getInt("position")
    }
    private val isFirstCard: Boolean by lazy {
        position == 1
    }
    private val isLastCard: Boolean by lazy {
        // For example, with countInSection 10, only the card at position 10 gets the submit
        // button; the others get the next button.
        position == card.countInSection
    }
    private val isYoutubeCard: Boolean by lazy {
        card.secondModule != null && card.secondModule?.type == "21"
    }

    /**
     * onCardShown sets this and saveAnswer clears it, so answers are written into the card at most
     * once per showing. A saveAnswer call with no onCardShown before it leaves the card's answer
     * fields alone.
     */
    private var answerPending = false

    // state 0/2: 開始可能, 1/3: 計測中
    private val timer: Stopwatch = Stopwatch()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.cp_ts__test_card_layout_neo, container, false)

        // Only a TestSetBody container is stored, and only when it differs from the stored one, so
        // the shared reference is replaced only by a different TestSetBody.
        if (container != testSetBody && container is TestSetBody) {
            testSetBody = container
        }

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val type = card.secondModule?.type
        // 動画モジュールの場合のみ再配置
        if (type == "20" ||
                type == "21" ||
                type == "23") {
            // layoutVideoPlayer reads the new orientation from resources, so the split landscape
            // layout or the stacked portrait layout is rebuilt to match.
            layoutVideoPlayer()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val host = activity
        // The shared body is dropped only when no activity is attached, or it is finishing, or it
        // is being recreated for a configuration change. A plain view teardown keeps it for the
        // other card fragments.
        if (host == null || host.isFinishing || host.isChangingConfigurations) {
            testSetBody = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is the height available to the card: screen height minus the test set header height
        // and the bottom margin. For example, 1920 - 168 - 48 gives 1704 pixels.
        cardHeight = NavigationUtils.getScreenHeight(context!!) -
                resources.getDimensionPixelSize(R.dimen.testSetHeaderHeight) -
                resources.getDimensionPixelSize(R.dimen.testSetCardMarginBottom)

        val pullLayout = requireView().findViewById<PullToBackLayoutNeo>(ResourceIds.scPullToBackLayout)
        pullLayout.position = position
        // The first card has nothing before it, so pulling back is disabled there.
        pullLayout.pullEnabled = !isFirstCard
        // Reading pullToBackText here creates it lazily and adds it to the root layout, so the
        // view must already exist at this point.
        pullLayout.scBackText = pullToBackText

        // pull 時に BACK イベントを発行
        pullLayout.updateHandle = BackActionHandler

        val scLearningTextBodyLayout = requireView().findViewById<ScLearningTextBodyLayout>(ResourceIds.scTextBody)
        scLearningTextBodyLayout.settingTextInStudyCard(card)

        // cardBody is set only for body types 50 to 55. For any other type it stays null, and
        // onCardShown and saveAnswer then skip their type-specific steps, because they switch on
        // the same codes.
        when (card.bodyModule.type) {
            //選択問題
            "50",
            "51",
            "52" -> {
                val group = ModelParser.addChoiceGroup(activity!!, requireView().findViewById<LinearLayout>(ResourceIds.scCardBodyLayout))
                group.bindChoices(card.bodyModule)
                group.setOnStateChangeListener(ChoiceAnswerListener())
                cardBody = group
            }

            //並べ替え
            "53",
            "54" -> {
                val reorder = ModelParser.addReorderQuiz(activity!!, requireView().findViewById<LinearLayout>(ResourceIds.scCardBodyLayout))
                reorder.setupModule(card.bodyModule)
                reorder.setOnStateChangeListener(AnswerStatusChecker())
                cardBody = reorder
            }

            //穴埋め問題
            "55" -> {
                val fillBlank = ModelParser.addFillBlankLayout(activity!!, requireView().findViewById<LinearLayout>(ResourceIds.scCardBodyLayout))
                fillBlank.setQuizData(card.bodyModule)
                fillBlank.setOnStateChangeListener(FillBlankCallback())
                cardBody = fillBlank
            }
        }

        val header = requireView().findViewById<ScHeader>(ResourceIds.scHeader)
        header.showPrevTextOnly()
        // The first card hides the previous text and gets no back listener; every later card goes
        // back when the header is clicked.
        if (isFirstCard) {
            header.hidePrevText()
        } else {
            header.setOnClickListener(NavigationUtils.backClickListener)
        }

        val footer = requireView().findViewById<ScFooter>(ResourceIds.scFooter)
        footer.hideContactText()

        if (isLastCard) {
            footer.setSubmitButtonOnClick(SubmitClickListener)
        } else {
            footer.setNextButtonOnClickTestSet(NavigationUtils.nextClickListener)
        }

        // The text body reports its height to a ScrollHeightCalculator that receives this
        // fragment.
        scLearningTextBodyLayout.setOnSetCardHeightListener(ScrollHeightCalculator(this))

        // The player is set up for switching to full screen only when the card has exactly two
        // modules, the first of them non-null, and the second module has type 21. The inner takeIf
        // repeats the type check, ignoring case.
        if (card.modules != null && card.modules.size == 2 && card.modules[0] != null) {
            if (card.secondModule?.type == "21") {
                // YouTube module
                card.secondModule?.takeIf { m -> m.type.equals("21", ignoreCase = true) }?.let {
                    with(requireView().findViewById<G3VideoPlayer>(ResourceIds.scVideoPlayer)) {
                        this.initControllerFragment(position)

                        this.setOnFullScreenExe(FullscreenToggle.FULLSCREEN)
                        this.setOnBackFromFullScreenExe(FullscreenToggle.NOT_FULLSCREEN)
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    /**
     * Called each time the card becomes visible, and it needs the view, because every step goes
     * through requireView. It closes the pull layout, then restores the past answer through the
     * widget that matches the body type. The casts hold because onViewCreated stored that same
     * widget type in cardBody.
     */
    fun onCardShown() {
        requireView().findViewById<PullToBackLayoutNeo>(ResourceIds.scPullToBackLayout).setStateOpen(false)

        // 過去の回答を表示
        when (card.bodyModule.type) {
           //選択問題
           "50",
           "51",
           "52" -> {
               (cardBody as ScChoiceGroup).setPastAnswer(card)
           }

           //並べ替え
           "53",
           "54" -> {
               (cardBody as ReorderQuizLayout).setPastAnswer(card)
           }

           //穴埋め問題
           "55" -> {
               (cardBody as ScInputFillBlankLayout).setPastAnswer(card)
           }
        }

        val media = card.secondModule
        if (media != null) {
            when (media.type) {
               "20",
               "21",
               "23" -> {
                   with(requireView().findViewById<G3VideoPlayer>(ResourceIds.scVideoPlayer)) {
                       // Video types 20, 21 and 23 share this player. Only type 21 is resumed
                       // here, and the layout is then redone for the current orientation.
                       this.setMediaModule(media)
                       this.visibility = View.VISIBLE

                       if (media.type == "21") {
                           this.resumeIfNeeded()
                       }

                       this@TestSetCardFragment.layoutVideoPlayer()
                   }

               }

               "40" -> {
                   // Type 40 is audio: media.url is handed to the audio player, and the player is
                   // made visible.
                   with(requireView().findViewById<G3AudioPlayerNeo>(ResourceIds.scAudioPlayer)) {
                       this.playUrl(media.url)
                       this.visibility = View.VISIBLE
                   }
               }
           }
        }

        // A card that is not valid is shown from the top of its body scroll, not from where it was
        // last scrolled.
        if (!card.isValid) {
            val cardBodyScroll = requireView().findViewById(ResourceIds.scCardBodyScroll) as ScrollView
            cardBodyScroll.scrollY = 0
        }

        // The timer starts only from state 0 or 2. A card shown again while it is being timed
        // (state 1 or 3) keeps its running start time.
        when (timer.state.toInt()) {
            0, 2 -> {
                startTimer()
            }
        }

        // The header and the next text are made clickable again each time the card is shown.
        with(requireView().findViewById<ScHeader>(ResourceIds.scHeader)) {
            this.isClickable = true
        }

        with(requireView().findViewById<ScFooter>(ResourceIds.scFooter)) {
            this.findViewById<TextView>(ResourceIds.scFooterNextCardText).isClickable = true
        }

        // This arms saveAnswer to copy the answer into the card on its next call.
        answerPending = true
    }

    /**
     * Stops timing and media, hides the soft keyboard using the shared body's window token,
     * restarts the YouTube controller, and copies the answer into the card while answerPending is
     * set. Most steps call requireView, so the view must exist.
     */
    fun saveAnswer() {
        // In state 2 the timer is not running. stopTimer also returns early in every state other
        // than 1 and 3.
        if (timer.state.toInt() != 2) {
            stopTimer()
        }

        with(card.secondModule) {
            when (this?.type) {
                "40" -> {
                    requireView().findViewById<G3AudioPlayerNeo>(ResourceIds.scAudioPlayer).stopPlayback()
                }

                //video
               "20",
               "22",
               "23" -> {
                   view?.findViewById<G3VideoPlayer>(ResourceIds.scVideoPlayer)?.pausePlayback()
               }
               else -> {}
            }
        }

        val imm = context!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // If no TestSetBody has been stored, a null token is passed.
        imm.hideSoftInputFromWindow(testSetBody?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        if (isYoutubeCard) {
            requireView().findViewById<G3VideoPlayer>(ResourceIds.scVideoPlayer).restartController()
        }

        // Choice answers store the selected option ids and the correctness. Reorder and fill-blank
        // answers replace bodyModule.options with the player's answers, and onCardShown later
        // passes this card to setPastAnswer.
        with(card) {
            if (answerPending) {
                // 回答内容と正誤を card に保存
                when (bodyModule.type) {
                    /**
                     * 選択問題
                     */
                    "50",
                    "51",
                    "52" -> {
                        this.optionIds = (cardBody as ScChoiceGroup).choices?.toIntArray()
                        this.isCorrect = (cardBody as ScChoiceGroup).isAnswerCorrect
                    }

                    /**
                     * 並べ替え
                     */
                    "53", "54" -> {
                        //プレイヤー回答保持
                        this.bodyModule.options = (cardBody as ReorderQuizLayout).playerAnswers
                        this.isCorrect = (cardBody as ReorderQuizLayout).isAllCorrect()
                    }

                    /**
                     * 穴埋め問題
                     */
                    "55" -> {
                        //プレイヤー回答保持
                        this.bodyModule.options = (cardBody as ScInputFillBlankLayout).playersAnswer
                        this.isCorrect = (cardBody as ScInputFillBlankLayout).checkAnswers()
                    }
                    else -> {}
                }
            }
        }

        // This is cleared even when no answer was written, so the card's answer fields change only
        // after the next onCardShown.
        answerPending = false
    }

    /**
     * Does nothing while the video player is full screen. In landscape, the media fills the space
     * to the right of the anchor view, its second child is centred, and the header and body scroll
     * sit to the left of the anchor. In portrait, the media wraps its content below the header,
     * with the body scroll below the media. An anchor of 0 clears that rule, so switching
     * orientation removes the rules of the other layout.
     */
    private fun layoutVideoPlayer() {
        if (!(requireView().findViewById<G3VideoPlayer>(ResourceIds.scVideoPlayer)).isFullscreen()) {
            PlayerHeaderLayoutHelper(activity!!, requireView().findViewById<G3VideoPlayer>(ResourceIds.scVideoPlayer), requireView().findViewById<RelativeLayout>(ResourceIds.scRootLayout)).apply {
                if (!g3VideoPlayer.isFullscreen()) {
                    when (this.activity.resources.configuration.orientation) {
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            mediaLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            mediaLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                            mediaLayoutParams.addRule(RelativeLayout.RIGHT_OF, anchorView.id)
                            mediaLayout.getChildAt(1)
                                    .layoutParams.let { it as FrameLayout.LayoutParams }
                                    .gravity = Gravity.CENTER

                            mediaLayoutParams.addRule(RelativeLayout.BELOW, 0)
                            headerLayoutParams.addRule(RelativeLayout.LEFT_OF, anchorView.id)
                            cardBodyScrollLayoutParams.addRule(RelativeLayout.BELOW, header.id)
                            cardBodyScrollLayoutParams.addRule(RelativeLayout.LEFT_OF, anchorView.id)

                        }
                        Configuration.ORIENTATION_PORTRAIT -> {
                            mediaLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            mediaLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0)
                            mediaLayoutParams.addRule(RelativeLayout.BELOW, header.id)
                            headerLayoutParams.addRule(RelativeLayout.LEFT_OF, 0)
                            cardBodyScrollLayoutParams.addRule(RelativeLayout.BELOW, mediaLayout.id)
                            cardBodyScrollLayoutParams.addRule(RelativeLayout.LEFT_OF, 0)
                        }
                    }
                    g3VideoPlayer.updateThumbnailSize()
                }
            }

            // The pull-back text is told whether the split layout now applies.
            pullToBackText.getPulledParams(updateSplitLayout())
        }
    }

    /**
     * Built on first use and added once to the root layout. Its width comes from the split state
     * at that moment, and layoutVideoPlayer updates it afterwards.
     */
    private val pullToBackText: PullBackTextView by lazy {
        PullBackTextView(activity).apply {
            requireView().findViewById<RelativeLayout>(ResourceIds.scRootLayout).addView(this)
            applyTextWidth(updateSplitLayout())
        }
    }

    // 横向きかつ音声以外のメディアを持つカードの場合に分割レイアウトとする
    private fun updateSplitLayout(): Boolean {

        // Also passes hasVideo and the split flag to the text body when that view is a
        // ScLearningTextBodyLayout. hasVideo needs exactly two modules, a non-null first one, and
        // a second module whose type is not 40, ignoring case. For example, landscape with a type
        // 21 second module returns true, while portrait with the same card returns false.
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        var hasVideo =
           card.modules != null && card.modules.size == 2 && card.modules[0] != null && !card.secondModule!!.type.equals(
              "40", ignoreCase = true
           )

        return (landscape && hasVideo).also {
            with(view?.findViewById<View>(ResourceIds.scTextBody)) {
                if (this is ScLearningTextBodyLayout) {
                    this.setHasVideo(hasVideo)
                    this.setIsSplitLayout(it)
                }
            }
        }
    }

    /**
     * Records the start time and moves the timer from state 0 to 1, or from state 2 to 3; a call
     * in any other state returns with no change.
     */
    fun startTimer() {
        if (timer.state.toInt() != 2 && timer.state.toInt() != 0) return

        when (timer.state.toInt()) {
            0 -> {
                timer.startTime = System.currentTimeMillis()
                timer.state = 1
            }
            2 -> {
                timer.startTime = System.currentTimeMillis()
                timer.state = 3
            }
            1, 3 -> throw IllegalStateException("もう始まっとるんやで。")
        }
    }

    /**
     * Only the running states 1 and 3 are stopped. The score is elapsed divided by 100, rounded,
     * then divided by 10: an elapsed of 12345 gives 123.45, which rounds to 123, for a score of
     * 12.3. An elapsed of zero or less gives 0.0. An IllegalStateException is printed instead of
     * passed on.
     */
    fun stopTimer() {
        try {
            if (timer.state.toInt() != 3 && timer.state.toInt() != 1) return

            timer.stop()
            card.score = if (timer.elapsed <= 0) 0.0
            else Math.round(1.0 * timer.elapsed / 100).toInt() / 10.0
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
