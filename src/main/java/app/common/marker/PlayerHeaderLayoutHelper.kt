/*
 * Gives subclasses access to the header, media frame, anchor view and card body scroll view inside
 * a player screen's root layout, along with their layout params. Every getter searches rootLayout
 * by view ID on each access, so nothing is cached and results follow the current hierarchy. The
 * params getters cast to RelativeLayout.LayoutParams, which throws unless the view's parent is a
 * RelativeLayout.
 */
package app.common.marker

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import obrirex.castalia.com.obrirex.customparts.G3VideoPlayer
import obrirex.castalia.com.obrirex.customparts.ScHeader
import mn.bagshiintuslah800.bagshiin_tuslah.R

open class PlayerHeaderLayoutHelper(
    val activity: Activity,
    val g3VideoPlayer: G3VideoPlayer,
    val rootLayout: ViewGroup
) {
    val cardBodyScrollLayoutParams: RelativeLayout.LayoutParams
        get() {
            return rootLayout.findViewById<ScrollView>(R.id.scCardBodyScroll).layoutParams as RelativeLayout.LayoutParams
        }
    val header: ScHeader
        get() {
            return rootLayout.findViewById(R.id.scHeader)
        }
    val mediaLayout: FrameLayout
        get() {
            return rootLayout.findViewById(R.id.scMediaLayout)
        }
    val anchorView: View
        get() {
            return rootLayout.findViewById(R.id.anchorView)
        }
    val headerLayoutParams: RelativeLayout.LayoutParams
        get() {
            // Reads through header, so it repeats that ID lookup before taking the params.
            return header.layoutParams as RelativeLayout.LayoutParams
        }
    val mediaLayoutParams: RelativeLayout.LayoutParams
        get() {
            return mediaLayout.layoutParams as RelativeLayout.LayoutParams
        }
}
