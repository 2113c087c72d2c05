/*
 * Data-class event with one flag, isFinishAudio; every post in StudyCardNavigator passes true.
 */
package app.event

data class StudyCardFinishEvent(val isFinishAudio: Boolean)
