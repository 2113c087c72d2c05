/*
 * Handles a click that ends a card. It logs a next-card event when the card has a successor, then
 * runs CardEndTask for the section and card. The task's result then decides whether to proceed to
 * the next slide, show the unavailable message, refresh the root layout or show an error.
 */
package app.home

import android.view.View
import app.api.loaders.CardEndTask
import app.study.nav.event.ScreenEvents
import app.courses.model.Card
import app.courses.model.Section
import app.navigation.StudyCardNavigator.NavigationParams
import obrirex.castalia.com.obrirex.StudyCardActivityNeo
import org.json.JSONObject

class CardActionClickListener(private val activity: StudyCardActivityNeo,
                              private val card: Card,
                              private val section: Section) : View.OnClickListener {
    override fun onClick(view: View) {
        // Blocked until the task's callback runs, so repeated taps can't start duplicate end
        // requests; every result code re-enables it.
        view.isClickable = false
        // Only cards with a next card are logged as next-card. Throws if parameters or studyCard
        // is null.
        if (card.nextCardId > 0) {
            ScreenEvents.logNextCard(activity.applicationContext, activity.parameters!!.studyCard!!.id)
        }

        val task = CardEndTask(activity, section.id, card.id,
                { code: Int, result: JSONObject? ->
                    when (code) {
                        200, 201 -> {
                            val params = activity.parameters
                            // Proceeds only when parameters is a NavigationParams; any other value
                            // leaves a successful result with no visible effect.
                            if (params is NavigationParams) {
                                val helper = activity.createHelper()
                                helper.proceedWithSlide(activity.parameters!!)
                            }
                        }
                        401 -> activity.showUnavailableMessage()
                        503 -> activity.refreshRootLayout()
                        else -> activity.showError(code)
                    }
                    view.isClickable = true
                })
        task.execute()
    }
}
