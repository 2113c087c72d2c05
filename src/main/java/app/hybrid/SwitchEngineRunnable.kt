/*
 * Records isHybridEngine as false in the activity's preferences, then opens G3HomeActivity and
 * finishes the web activity. HybridWebViewClient runs it through runOnUiThread.
 */
package app.hybrid

import android.content.Intent
import obrirex.castalia.com.obrirex.G3HomeActivity

internal class SwitchEngineRunnable(private val owner: HybridWebViewClient): Runnable
{
    override fun run()
    {
        owner.activity.sp.edit().putBoolean("isHybridEngine", false).apply()

        val intent: Intent = Intent(owner.activity.applicationContext, G3HomeActivity::class.java)

        owner.activity.startActivity(intent)
        owner.activity.finish()
    }
}
