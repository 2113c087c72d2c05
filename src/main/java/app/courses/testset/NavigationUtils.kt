/*
 * Holds shared click listeners that post back, next or submit events to AppBus, plus a helper that
 * reads the screen height. The back and next listeners make the clicked view unclickable and
 * nothing in them makes it clickable again, while the submit listener restores clickability right
 * after posting.
 */
package app.courses.testset

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import app.event.AppBus
import app.event.Direction
import app.event.SubmitEvent

object NavigationUtils {

    // 戻るボタンイベントリスナー
    @JvmField
    val backClickListener = object: View.OnClickListener{
        override fun onClick(view: View?) {
            // 連打防止
            view?.isClickable = false

            // イベント発行
            AppBus.bus.post(Direction.BACK)
        }
    }
    // 次のページへ進むイベントリスナー
    @JvmField
    val nextClickListener = object: View.OnClickListener {
        override fun onClick(view: View?) {
            view?.isClickable = false

            AppBus.bus.post(Direction.NEXT)
        }
    }

    /**
     * 連打防止付きで SubmitEvent を発行するクリックリスナー
     */
    class DebouncedClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // 連続タップ防止
            v?.isClickable = false

            // SubmitEvent を発行
            AppBus.bus.post(SubmitEvent(false))

            //イベント発行後に解除
            v?.isClickable = true
        }
    }

    /**
     * 画面縦幅を取得
     */
    @JvmStatic
    fun getScreenHeight(con: Context): Int {
        val wm = con.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = wm.defaultDisplay
        val p = Point()
        d.getSize(p)
        // Returns the height in pixels that Display.getSize reports.
        return p.y
    }
}
