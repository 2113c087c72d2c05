/*
 * Gives the text body layout a card height, which the study card activity computes from the card's
 * text length on every call.
 */
package app.home

import app.courses.model.Card
import obrirex.castalia.com.obrirex.StudyCardActivityNeo
import obrirex.castalia.com.obrirex.customparts.ScLearningTextBodyLayout

class LearningTextBodyHandler(
    private val activity: StudyCardActivityNeo,
    private val card: Card
) : ScLearningTextBodyLayout.CardHeightProvider {
    override fun getCardHeight(): Int =
        activity.calculateBodyHeight(card.textLength)
}
