/*
 * On any click of the dialog it is attached to, opens the market details page for the app's own
 * package, using the context held by the version check task.
 */
package app.api.loaders

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

class MarketRedirectListener(private val versionTask: VersionCheckTask) : DialogInterface.OnClickListener {
    /**
     * The dialog and the button index are ignored, so every button using this listener starts the
     * market activity.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val appPackageName = versionTask.context.packageName
        versionTask.context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(String.format("market://details?id=%s", appPackageName))
            })

    }

}
