/*
 * Computes how many pixels are left for the card's scrollable text body. It starts from the
 * fragment's bodyHeight and subtracts the header, footer, the media layout when the card has a
 * second module, a default margin dimension, and the cardBody count. Measured heights are zero
 * until Android has measured the views, so this is only meaningful after layout. For example, a
 * body of 1000 px with a header of 100 + 10 padding and a footer of 80 + 10 padding leaves 800 px
 * before the media and margin are subtracted.
 */
package app.courses.testset

import android.content.res.Configuration
import android.widget.FrameLayout
import app.home.ResourceIds
import obrirex.castalia.com.obrirex.customparts.ScFooter
import obrirex.castalia.com.obrirex.customparts.ScHeader
import obrirex.castalia.com.obrirex.customparts.ScLearningTextBodyLayout
import mn.bagshiintuslah800.bagshiin_tuslah.R

class ScrollHeightCalculator(private val owner: TestSetCardFragment) : ScLearningTextBodyLayout.CardHeightProvider {

    override fun getCardHeight(): Int
    {
        var bodyHeight = owner.bodyHeight
        bodyHeight -= owner.requireView().findViewById<ScHeader>(ResourceIds.scHeader).measuredHeight
        bodyHeight -= owner.requireView().findViewById<ScHeader>(ResourceIds.scHeader).paddingTop
        bodyHeight -= owner.requireView().findViewById<ScFooter>(ResourceIds.scFooter).measuredHeight
        bodyHeight -= owner.requireView().findViewById<ScFooter>(ResourceIds.scFooter).paddingBottom

        val module = owner.card.secondModule
        if (module != null)
        {

        // In portrait the media layout is always subtracted when a second module exists; in
        // landscape it is subtracted only for module type "40", so other types keep that height.
        when (owner.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> bodyHeight -= owner.requireView().findViewById<FrameLayout>(ResourceIds.scMediaLayout).measuredHeight
            Configuration.ORIENTATION_LANDSCAPE -> {
                if (module.type == "40") {
                    bodyHeight -= owner.requireView().findViewById<FrameLayout>(ResourceIds.scMediaLayout).measuredHeight
                }
            }
        }
        }
        bodyHeight -= owner.resources.getDimensionPixelSize(R.dimen.scBodyDefaultSizeMargin)



        var body = owner.cardBody
        if (body != null) {
            bodyHeight -= body.count()
        }

        return bodyHeight
    }
}
