/*
 * Two-constant enum, FULLSCREEN or NOT_FULLSCREEN, with no attached data.
 */
package app.event

enum class ScreenMode {
    FULLSCREEN,
    NOT_FULLSCREEN
}
