/*
 * Four lowercase snake_case constants naming whether a test was taken, passed or can be taken.
 */
package app.courses.model

enum class TestStatus {
    not_take_test,
    passed,
    can_take_test,
    took_test,
}
