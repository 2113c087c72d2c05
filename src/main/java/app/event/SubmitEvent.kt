/*
 * Data-class event with one Boolean, isTimeUp, which equality compares by value.
 */
package app.event

data class SubmitEvent(val isTimeUp: Boolean)
