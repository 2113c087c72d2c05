/*
 * Logs a back action when the popup closes without an item click, using a Ref.BooleanRef that
 * MainMenuListener sets on clicks. Because every dismissal clears the flag, the same pair of
 * listeners can serve repeated openings of the menu.
 */
package app.common

import android.app.Activity
import android.widget.PopupMenu
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import kotlin.jvm.internal.Ref

/**
 * メニューを閉じたときにトリガーされる。
 *
 * メニュー項目がクリックされずに閉じた場合のみ記録する。
 */
class MenuDismissListener(private val clicked: Ref.BooleanRef, private val activity : Activity) : PopupMenu.OnDismissListener {

    override fun onDismiss(menu: PopupMenu) {
        // logging
        if (!clicked.element) {
            // Backボタンが押された等、項目をクリックせずに閉じた場合

            EventLogger.logEvent(activity.applicationContext,
                    ScreenName.OTHER_FUNCTIONS.code,
                    UserAction.BACK.code,
                    ScreenName.ANY.code
            )
        }

        // フラグを初期化
        clicked.element = false
    }
}
