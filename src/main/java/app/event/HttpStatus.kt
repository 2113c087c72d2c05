/*
 * Enum of three HTTP outcome groups: success, unavailable and unauthorized.
 */
package app.event

enum class HttpStatus { HTTP_SUCCESS, HTTP_UNAVAILABLE, HTTP_UNAUTHORIZED }
