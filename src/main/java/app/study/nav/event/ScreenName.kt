/*
 * Numbers each loggable screen from 1 to 21 in declaration order. Only code is kept, as a
 * @JvmField that Java reads as a plain field; label is a constructor parameter with no property.
 */
package app.study.nav.event

enum class ScreenName(@JvmField val code: Int, label: String) {
    ANY(1, "Any"),
    BADGE_DETAILS(2, "BadgeDetails"),
    CARD(3, "Card"),
    CHAPTER_DETAILS(4, "ChapterDetails"),
    CHAPTER_LIST(5, "ChapterList"),
    COURSE_LIST(6, "CourseList"),
    HOME(7, "Home"),
    LEARNING_MENU(8, "LearningMenu"),
    LIKE_LIST(9, "LikeList"),
    LOGIN(10, "Login"),
    MY_PAGE(11, "MyPage"),
    NOTIFICATION_LIST(12, "NotificationList"),
    OTHER_FUNCTIONS(13, "OtherFunctions"),
    OUTSIDE(14, "Outside"),
    POST_DETAILS(15, "PostDetails"),
    RANKING(16, "Ranking"),
    SECTION_END(17, "SectionEnd"),
    SECTION_EXIT_WHAT_DOING(18, "SectionExitWhatDoing"),
    SETTINGS(19, "Settings"),
    SIGN_BOARD_MENU(20, "SignBoardMenu"),
    TESTSET_INTRO(21, "TestsetIntro")
}
