/*
 * Maps the tapped dialog item to an image source event on AppBus: index 0 is the camera, 1 the
 * camera roll, and any other index posts nothing.
 */
package app.settings.profile

import android.content.DialogInterface

import app.event.AppBus
import app.event.ImageSource

object CameraRollChoiceListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(which){
            0 -> AppBus.bus.post(ImageSource.CAMERA)
            1 -> AppBus.bus.post(ImageSource.CAMERA_ROLL)
        }
    }
}
