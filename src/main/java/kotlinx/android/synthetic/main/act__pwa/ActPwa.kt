// The views of layout act__pwa that PWAActivity reaches through
// kotlinx.android.synthetic.main.act__pwa.*, each looked up by its id.
package kotlinx.android.synthetic.main.act__pwa

import android.app.Activity
import android.webkit.WebView
import mn.bagshiintuslah800.bagshiin_tuslah.R

val Activity.mainView: WebView get() = findViewById<WebView>(R.id.mainView)!!
