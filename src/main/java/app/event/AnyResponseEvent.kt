/*
 * Data-class event holding one integer response_code; equality compares that value.
 */
package app.event

data class AnyResponseEvent(val response_code: Int)
