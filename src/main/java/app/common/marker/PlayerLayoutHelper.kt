/*
 * Offers the same lookups as PlayerHeaderLayoutHelper but without the header. The media frame,
 * anchor view and card body scroll params are found in rootLayout by ID on each access and never
 * cached. The params getters cast to RelativeLayout.LayoutParams, which throws unless the view
 * sits directly in a RelativeLayout.
 */
package app.common.marker

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import obrirex.castalia.com.obrirex.customparts.G3VideoPlayer
import mn.bagshiintuslah800.bagshiin_tuslah.R

open class PlayerLayoutHelper(
    val activity: Activity,
    val player: G3VideoPlayer,
    val rootLayout: ViewGroup
) {
    val mediaLayout: FrameLayout
        get() {
            return rootLayout.findViewById(R.id.scMediaLayout)
        }
    val anchorView: View
        get() {
            return rootLayout.findViewById(R.id.anchorView)
        }
    val mediaLayoutParams: RelativeLayout.LayoutParams
        get() {
            return mediaLayout.layoutParams as RelativeLayout.LayoutParams
        }
    val cardBodyScrollLayoutParams: RelativeLayout.LayoutParams
        get() {
            return rootLayout.findViewById<ScrollView>(R.id.scCardBodyScroll).layoutParams as RelativeLayout.LayoutParams
        }
}
