/*
 * Opens a titled dialog offering camera, camera roll and cancel, and passes the choice to
 * CameraRollChoiceListener. The option order matters, because indexes 0 and 1 map to the two
 * sources while cancel at index 2 posts nothing.
 */
package app.settings.profile

import android.app.AlertDialog
import android.view.View

import obrirex.castalia.com.obrirex.customparts.settings.ProfileImageEditLayout

import mn.bagshiintuslah800.bagshiin_tuslah.R

class ProfileImageClickListener(private val layout: ProfileImageEditLayout) : View.OnClickListener{
    override fun onClick(v: View?) {
        val options = arrayOf<CharSequence>(layout.context.getString(R.string.settingsSelectCamera),
                                    layout.context.getString(R.string.settingsSelectRoll),
                                    layout.context.getString(R.string.cancel))
        AlertDialog.Builder(layout.context).setTitle(R.string.settingsSelectTitle)
                .setItems(options, CameraRollChoiceListener)
                .show()
    }


}
