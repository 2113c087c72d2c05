/*
 * Posts the BACK direction on the app event bus each time it is invoked.
 */
package app.courses.testset

import app.event.AppBus
import app.event.Direction

typealias UpdateFunc = () -> Unit

// 前のカードへ戻るための BACK イベントを発行する
internal val BackActionHandler = object : UpdateFunc {
    override fun invoke() {
        AppBus.post(Direction.BACK)
    }
}
