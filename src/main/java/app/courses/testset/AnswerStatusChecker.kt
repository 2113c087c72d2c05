/*
 * Turns each reorder-quiz state change into an AppBus event, posting ANSWERED when at least one
 * pair has a non-null second value and NOT_ANSWERED otherwise.
 */
package app.courses.testset

import app.event.AnswerState
import app.event.AppBus
import app.module.lazy.ReorderQuizLayout

/**
 * 並べ替え解答の状態変化を検知して、
 * イベントバスに解答ステータスを通知する
 */
class AnswerStatusChecker : ReorderQuizLayout.StateChangeListener {
    override fun onStateChanged(reorderRelationalList: List<Pair<Int, Int?>>) {
        // いずれかの要素の second が Int なら解答済みとする
        if (reorderRelationalList.any { it.second is Int}) {
            AppBus.bus.post(AnswerState.ANSWERED)
        } else {
            // An empty list also lands here, because any returns false.
            AppBus.bus.post(AnswerState.NOT_ANSWERED)
        }
    }
}
