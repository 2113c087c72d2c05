/*
 * Ends a study card when its button is tapped: the view is disabled, a next-card event is logged
 * when a next card exists, and CardEndTask runs for the session and card. The callback maps the
 * returned status to an unavailable message, a layout refresh, the next slide or an error display,
 * then makes the view clickable again.
 */
package app.home

import android.view.View
import app.api.loaders.CardEndTask
import app.courses.model.Card
import app.courses.model.Section
import app.navigation.StudyCardNavigator
import app.study.nav.event.ScreenEvents
import obrirex.castalia.com.obrirex.StudyCardActivityNeo

class StudyCardClickListener(
    private val activity: StudyCardActivityNeo,
    private val card: Card,
    private val session: Section
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Blocks repeat taps until the task callback re-enables the view, which happens after
        // every status branch.
        view?.isClickable = false
        if (card.nextCardId > 0) {
            // Only for cards with a next card: parameters and studyCard must be non-null here, or
            // the !! throws.
            val optionContent=activity.parameters!!.studyCard!!.id
            ScreenEvents.logNextCard(activity.applicationContext, optionContent)
        }

        val task = CardEndTask(activity, session.id, card.id) { status, json ->
            when (status) {
                401 -> {
                    activity.showUnavailableMessage()
                }
                503 -> {
                    activity.refreshRootLayout()
                }
                // Both 200 and 201 count as success; the slide advances only when parameters is a
                // NavigationParams.
                201,200 -> {
                    if (activity.parameters is StudyCardNavigator.NavigationParams) {
                        activity.createHelper().proceedWithSlide(activity.parameters!!)
                    }
                }
                else -> {
                    activity.showError(status)
                }
            }
            view?.isClickable = true
        }
        task.execute()
    }
}
