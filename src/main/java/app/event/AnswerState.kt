/*
 * Enum with two states, NOT_ANSWERED and ANSWERED, carrying no data.
 */
package app.event

enum class AnswerState {
    NOT_ANSWERED, ANSWERED
}
