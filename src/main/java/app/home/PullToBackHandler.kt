/*
 * Handles the pull-back gesture on a study card by gathering the answer event values, querying the
 * tracking gate, and then reopening a card through the activity's helper with the current
 * navigation parameters.
 */
package app.home

import app.study.nav.event.ScreenName
import app.study.nav.event.TrackingGate
import app.study.nav.event.UserAction
import obrirex.castalia.com.obrirex.StudyCardActivityNeo
import obrirex.castalia.com.obrirex.customparts.PullToBackLayoutCommon

class PullToBackHandler(private val activity: StudyCardActivityNeo) :
    PullToBackLayoutCommon.BackHandler {
    override fun onPullBackTriggered() {
        // Values for the answer event; only the tracking gate is queried here
        val context = activity.applicationContext
        // Throws if parameters or studyCard is null when the pull fires.
        val cardOptions = activity.parameters!!.studyCard!!.id
        val currentCardOptions = activity.parameters!!.studyCard!!.options
        val screen = ScreenName.CARD.code
        val action = UserAction.ANSWER.code
        val nextScreen = ScreenName.CARD.code
        TrackingGate.isTrackingEnabled()
        activity.createHelper().openCard(activity.parameters!!)
    }
}
