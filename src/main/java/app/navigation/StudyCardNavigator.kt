/*
 * Moves between the card screens of one section. openCard steps back and proceedWithSlide steps
 * forward, each first skipping cards without modules. The chosen card, section, sections and
 * course id go into a Bundle stored through G3Application.setSavedState, and the screen is then
 * started with request code 1. StudyCardFinishEvent(true) is posted after every move.
 * NavigationParams reads the incoming Bundle and finds the neighbouring cards from
 * studyCard.numberInSection, and the skipping steps mutate its studyCard.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.common.SoundPlayer
import app.common.util.CommonUtils
import app.courses.model.Card
import app.courses.model.Module
import app.courses.model.Section
import app.event.AppBus
import app.event.StudyCardFinishEvent
import obrirex.castalia.com.obrirex.G3Application
import obrirex.castalia.com.obrirex.StudyCardActivityNeo
import obrirex.castalia.com.obrirex._025_ScFillBlankNeo
import obrirex.castalia.com.obrirex._026_FillBlankChoice
import obrirex.castalia.com.obrirex._028_ScChoiceNeo
import obrirex.castalia.com.obrirex._029_ScReorderNeo
import obrirex.castalia.com.obrirex._031_ScReportNeo
import obrirex.castalia.com.obrirex._033_StudyCompleteNeo
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * Holds only the calling Activity; every launch, transition and Application lookup goes through
 * it.
 */
class StudyCardNavigator(
    private val activity: Activity,
) {

    /**
     * Example: the current card is number 4, card 3 has no modules and card 2 has modules. The
     * loop moves studyCard to card 3, and then card 2 opens. With no earlier card the call falls
     * through to finishCard, but the sound still plays.
     */
    fun openCard(params: NavigationParams) {
        SoundPlayer.instance.playSound(R.raw.bubble_pop)

        // Cards without modules are skipped, as in proceedToNext
        while (params.getPreviousCard()?.hasModules() == false) {
            // This mutates the caller's params. A null previous card does not equal false, so the
            // loop stops at the section's first card.
            params.studyCard = params.getPreviousCard()
        }

        if (params.hasPreviousCard()) {
            val bundle = Bundle()

            bundle.putSerializable("studycard", params.getPreviousCard())
            bundle.putSerializable("section", params.section)
            bundle.putSerializable("sections", params.sections)
            bundle.putBoolean("is_from_course_summary", params.isFromCourseSummary)
            bundle.putInt("course_id", params.courseId)

            // State travels through the Application object, not Intent extras; the Intent carries
            // only the target class.
            g3Application.setSavedState(bundle)

            val intent = Intent(appContext, resolveActivityClass(params.getPreviousCard()))

            // overridePendingTransition has to follow the start call to apply to this launch.
            activity.startActivityForResult(intent, 1)
            activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)

            AppBus.post(StudyCardFinishEvent(true))
        } else {
            finishCard()
        }
    }

    /**
     * Recurses once for each consecutive card without modules, advancing studyCard each time, so
     * stack depth grows with the length of such a run.
     */
    private fun proceedToNext(params: NavigationParams) {
        val bundle = Bundle()

        val intent: Intent

        if (params.hasNextCard()) {
            val nextCard = params.getNextCard()

            // Cards without modules are skipped
            if (nextCard is Card && !nextCard.hasModules()) {
                params.studyCard = nextCard

                proceedToNext(params)

                return
            }

            SoundPlayer.instance.playSound(R.raw.swish_08)

            bundle.putInt("course_id", params.courseId)
            bundle.putSerializable("studycard", params.getNextCard())
            bundle.putSerializable("section", params.section)
            bundle.putSerializable("sections", params.sections)
            bundle.putBoolean("is_from_course_summary", params.isFromCourseSummary)

            g3Application.setSavedState(bundle)

            intent = Intent(appContext, resolveActivityClass(params.getNextCard()))
        } else {
            // Past the last card, the completion screen gets section_id instead of a card;
            // section!! throws if the Bundle held no Section.
            bundle.putInt("course_id", params.courseId)
            bundle.putInt("section_id", params.section!!.id)
            bundle.putSerializable("section", params.section)
            bundle.putSerializable("sections", params.sections)
            bundle.putBoolean("is_from_course_summary", params.isFromCourseSummary)

            g3Application.setSavedState(bundle)

            intent = Intent(appContext, _033_StudyCompleteNeo::class.java)
        }

        activity.startActivityForResult(intent, 1)

        AppBus.post(StudyCardFinishEvent(true))
    }

    fun proceedWithSlide(params: NavigationParams) {
        proceedToNext(params)

        // Set after proceedToNext has started the activity, so the bottom-to-top slide applies to
        // that launch.
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
    }

    fun finishCard() {
        // Otto delivers posts synchronously on the calling thread, so subscribers have run before
        // the flip transition is set. Nothing is started here.
        AppBus.post(StudyCardFinishEvent(true))

        activity.overridePendingTransition(R.anim.flip_in, R.anim.flip_out)
    }

    /**
     * Example: a card whose last module has type "53" opens _029_ScReorderNeo; type "0" or any
     * unlisted type opens StudyCardActivityNeo. A null card uses a new Module() instead.
     */
    private fun resolveActivityClass(card: Card?): Class<*> {
        val module = if (card is Card) {
            card.modules[CommonUtils.lastIndexOfArray(card.modules)]
        } else {
            Module()
        }

        // The screen is chosen by the type of the card's last module
        return when (module.type) {
            "0" -> StudyCardActivityNeo::class.java
            "50", "51", "52", "60" -> _028_ScChoiceNeo::class.java
            "53" -> _029_ScReorderNeo::class.java
            "54" -> _026_FillBlankChoice::class.java
            "55" -> _025_ScFillBlankNeo::class.java
            "61", "70" -> _031_ScReportNeo::class.java
            else -> StudyCardActivityNeo::class.java
        }
    }

    private val appContext: Context
        get() = activity.applicationContext

    /**
     * The as cast throws ClassCastException if the Application is not a G3Application.
     */
    private val g3Application
        get() = activity.application as G3Application

    class NavigationParams(params: Bundle) {

        /**
         * Bundle(params) makes a shallow copy. The initializers below read the constructor
         * argument, which shadows this property inside them.
         */
        val params = Bundle(params)

        var studyCard = params.getSerializable("studycard") as? Card

        val section = params.getSerializable("section") as? Section

        /**
         * course_id reads as -1 when absent, and each absent Boolean key below reads as false.
         */
        val courseId = params.getInt("course_id", -1)

        val isFromCourseSummary = params.getBoolean("is_from_course_summary")

        val isCardCommentary = params.getBoolean("is_card_commentary")

        val isQuestionReview  = params.getBoolean("is_question_review")

        val isFromTimelineComment = params.getBoolean("is_from_timeline_on_click_card_comment")

        val isStudyCardOpenedFromSignBoard = params.getBoolean("is_from_sign_board")

        val isStudyCardOpenedFromTerm = params.getBoolean("is_from_term")

        val isStudyCardOpenedFromStarList = params.getBoolean("is_from_star_list")

        /**
         * Null unless the value is an array whose elements are all Section or null.
         */
        val sections = (params.getSerializable("sections") as? Array<*>)
            ?.takeIf { array -> array.all { it == null || it is Section } }
            ?.let { array -> array as Array<Section> }

        /**
         * numberInSection counts from 1, so card n sits at cards[n - 1]. For numberInSection 3, the
         * previous card is cards[1].
         */
        internal fun getPreviousCard(): Card? {
            // Null when section or studyCard is missing, or when studyCard is the first card; that
            // null ends openCard's skip loop.
            return if (section != null && studyCard != null && hasPreviousCard()) {
                section.cards[
                    (studyCard?.numberInSection ?: 1) - 2
                ]
            } else null
        }

        /**
         * For numberInSection 3, the next card is cards[3], the fourth card.
         */
        internal fun getNextCard(): Card? {
            // Null when section is absent, even if hasNextCard is true. In that case proceedToNext
            // stores a null card and resolves a blank Module.
            return if (section != null && studyCard != null && hasNextCard()) {
                section.cards[
                    studyCard?.numberInSection ?: 0
                ]
            } else null
        }

        /**
         * The first card, numberInSection 1, has no predecessor. A null studyCard means neither
         * direction exists.
         */
        internal fun hasPreviousCard() =
            studyCard?.run { numberInSection > 1 } ?: false

        /**
         * cards[numberInSection] is valid only if countInSection does not exceed the size of
         * section.cards.
         */
        internal fun hasNextCard(): Boolean =
            studyCard?.run { numberInSection < countInSection } ?: false
    }
}
