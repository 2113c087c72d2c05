/*
 * Two-constant enum, NEXT and BACK, with no attached data.
 */
package app.event

enum class Direction {
    NEXT, BACK
}
