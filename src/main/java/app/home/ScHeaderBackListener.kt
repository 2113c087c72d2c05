/*
 * Handles the header back item on a study card. Cards opened from a timeline comment first run
 * CardEndTask for the session and card, and finish only in its callback; all other cards finish at
 * once.
 */
package app.home

import app.api.loaders.CardEndTask
import app.courses.model.Card
import app.courses.model.Section
import app.navigation.StudyCardNavigator
import obrirex.castalia.com.obrirex.StudyCardActivityNeo
import obrirex.castalia.com.obrirex.customparts.ScHeader

class ScHeaderBackListener(
    private val activity: StudyCardActivityNeo,
    private val state: StudyCardNavigator.NavigationParams,
    private val session: Section,
    private val card: Card
) : ScHeader.HeaderItemListener {

    override fun onItemClick() {
        if (state.isFromTimelineComment) {
            val header = activity.findViewById<ScHeader>(ResourceIds.scHeader)
            header.isClickable = false
            // The header stays unclickable until the callback runs, blocking a second end request;
            // the card finishes whatever status comes back.
            val task =
                CardEndTask(activity, session.id, card.id) { status, content ->
                    val header = activity.findViewById<ScHeader>(ResourceIds.scHeader)
                    header.isClickable = true
                    activity.createHelper().finishCard()
                }
            task.execute()
        } else {
            activity.createHelper().finishCard()
        }
    }

}
