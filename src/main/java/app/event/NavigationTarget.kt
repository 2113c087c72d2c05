/*
 * Enum of four navigation targets: three GO_TO screens plus BACK.
 */
package app.event

enum class NavigationTarget {
    GO_TO_HOME,
    GO_TO_COURSE_LIST,
    GO_TO_CHAPTER_LIST,
    BACK
}
