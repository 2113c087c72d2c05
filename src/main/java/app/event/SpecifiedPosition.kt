/*
 * Data-class event holding a single integer target position, toPosition.
 */
package app.event

data class SpecifiedPosition(val toPosition: Int)
