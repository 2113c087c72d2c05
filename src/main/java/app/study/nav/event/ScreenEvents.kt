/*
 * Helpers that turn user actions into logEvent calls. Each pairs a ScreenName code for where the
 * action happened, a UserAction code, and a ScreenName code for where it leads. Some pass an extra
 * id or mode as extraParam; the rest leave it and depth at -1.
 */
package app.study.nav.event

import android.content.Context

object ScreenEvents {

    /**
     * logCardAnswer(ctx, 42) becomes logEvent(ctx, 3, ANSWER's code, 3, 42, -1), since CARD's code
     * is 3.
     */
    fun logCardAnswer(context: Context, itemId: Int) {

        val screenCode = ScreenName.CARD.code
        val actionCode = UserAction.ANSWER.code
        val returnCode = ScreenName.CARD.code

        EventLogger.logEvent(context, screenCode, actionCode, returnCode, itemId)
    }

    fun logNextCard(context: Context, result: Int) {

        val screenCode = ScreenName.CARD.code
        val actionCode = UserAction.NEXT_CARD.code
        val returnCode = ScreenName.ANY.code

        EventLogger.logEvent(context, screenCode, actionCode, returnCode, result)
    }

    @JvmStatic
    fun logAddNewPost(context: Context) {

        val screenCode = ScreenName.HOME.code
        val actionCode = UserAction.ADD_NEW_POST.code
        val returnCode = ScreenName.HOME.code

        EventLogger.logEvent(context, screenCode, actionCode, returnCode)
    }

    fun logPost(context: Context) {

        val screenCode = ScreenName.SECTION_END.code
        val actionCode = UserAction.POST.code
        val returnCode = ScreenName.SECTION_END.code

        EventLogger.logEvent(context, screenCode, actionCode, returnCode)
    }

    @JvmStatic
    fun logPostDetailsBack(context: Context, postId: Int) {

        val screenCode = ScreenName.POST_DETAILS.code
        val actionCode = UserAction.BACK.code
        val returnCode = ScreenName.HOME.code

        EventLogger.logEvent(context, screenCode, actionCode, returnCode, postId)
    }

    fun logSectionEndOk(context: Context) {

        val screenCode = ScreenName.SECTION_END.code
        val actionCode = UserAction.OK.code
        // OK on the section end screen is logged as leading to the exit prompt screen, not back to
        // SECTION_END.
        val returnCode = ScreenName.SECTION_EXIT_WHAT_DOING.code

        EventLogger.logEvent(context, screenCode, actionCode, returnCode)
    }

    @JvmStatic
    fun logChapterListBack(context: Context, conditionMode: Int) {

        val screenCode = ScreenName.CHAPTER_LIST.code
        val actionCode = UserAction.BACK.code
        // conditionMode travels as extraParam, and depth stays -1.
        val returnCode = ScreenName.ANY.code

        EventLogger.logEvent(context, screenCode, actionCode, returnCode, conditionMode)
    }

    fun logCourseListBack(context: Context) {

        val screenCode = ScreenName.COURSE_LIST.code
        val actionCode = UserAction.BACK.code
        val returnCode = ScreenName.ANY.code

        EventLogger.logEvent(context, screenCode, actionCode, returnCode)
    }
}
