/*
 * Maps fill-in-the-blank layout callbacks onto AppBus answer states: clearing the answers posts
 * NOT_ANSWERED and onAllFilled posts ANSWERED.
 */
package app.courses.testset

import app.event.AnswerState
import app.event.AppBus
import obrirex.castalia.com.obrirex.customparts.ScInputFillBlankLayout

/**
 * 入力解答形式のステータス変化を検知し、
 * イベントバスに解答ステータスを通知する
 */
class FillBlankCallback : ScInputFillBlankLayout.StateChangeListener {
    override fun onAnswersCleared() {
        AppBus.bus.post(AnswerState.NOT_ANSWERED)
    }

    override fun onAllFilled() {
        AppBus.bus.post(AnswerState.ANSWERED)
    }
}
