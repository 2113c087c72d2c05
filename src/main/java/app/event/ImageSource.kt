/*
 * Two-constant enum naming an image origin: CAMERA or CAMERA_ROLL.
 */
package app.event

enum class ImageSource {
    CAMERA, CAMERA_ROLL
}
