/*
 * Two list row kinds, each carrying a fixed integer code.
 */
package app.home

enum class ListItemType(val code: Int) {
    TITLE_TEXT(0),
    COURSE_ITEM(1)
}
