/*
 * A settings widget that shows the user's profile picture and uploads a replacement. On
 * construction it inflates its layout and loads the icon from the URL saved in default
 * SharedPreferences, or keeps the default drawable. Clicks on the image go to
 * ProfileImageClickListener. uploadProfileImage runs IconUploadTask. On success, the callback
 * saves the returned icon URL and shows the uploaded bitmap directly. Other statuses are posted on
 * AppBus.
 */
package obrirex.castalia.com.obrirex.customparts.settings

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import app.home.ResourceIds
import app.api.loaders.IconResponse
import app.api.loaders.IconUploadTask
import app.event.AnyResponseEvent
import app.event.AppBus
import app.event.HttpStatus
import app.parser.toUrl
import app.prefs.getIconUrl
import app.prefs.setIconUrl
import app.settings.profile.ProfileImageClickListener

import obrirex.castalia.com.obrirex.customparts.CroppableImageView

import mn.bagshiintuslah800.bagshiin_tuslah.R

import org.json.JSONObject

import java.io.File

class ProfileImageEditLayout : RelativeLayout {

    constructor(context: Context):this(context,null)

    constructor(context: Context, attrs: AttributeSet?):this(context, attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.cp_settings__profile_image_eidt_layout,this, true)
        setProfileIcon(getSp().getIconUrl())

        findViewById<CroppableImageView>(ResourceIds.profileImage).setOnClickListener(
                ProfileImageClickListener(this)
        )

    }

    /**
     * These are the same default preferences that PasswordChangeLayout updates with setIconUrl
     * after a password change.
     */
    fun getSp(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    fun uploadProfileImage(fileName: String, filePath: String, requestCode: Int, bitmap: Bitmap){
        val cb = {statusCode: Int, uploadResult: JSONObject? ->
            when(statusCode){
                200,201 -> saveProfileImage(uploadResult, bitmap)
                401 -> AppBus.bus.post(HttpStatus.HTTP_UNAUTHORIZED)
                503 -> AppBus.bus.post(HttpStatus.HTTP_UNAVAILABLE)
                else -> AppBus.bus.post(AnyResponseEvent(statusCode))
            }
            val file = File(filePath)
            if (requestCode == 101 && file.exists()){
                file.delete()
            }
        }
        IconUploadTask(context,filePath, fileName,cb).execute()
    }

    fun saveProfileImage(uploadResult: JSONObject?, uploadedBitmap: Bitmap){
        // A null result becomes the text "null" through Kotlin's nullable toString before it is
        // parsed.
        val iconResponse = IconResponse.parse(uploadResult.toString())
        getSp().setIconUrl(iconResponse.iconUrl)
        // Shows the local bitmap rather than reloading from the newly saved URL.
        setProfileIcon(uploadedBitmap)
    }

    private fun setProfileIcon(iconBitmap: Bitmap?){
        // Resetting to the default drawable first means a null bitmap leaves the default icon in
        // place.
        findViewById<CroppableImageView>(ResourceIds.profileImage).setImageResource(R.drawable.ic_profile_default)
        if (iconBitmap != null){
            // The crop size comes from dimension resources and is set before the bitmap;
            // cropBitmap runs only after the image is assigned.
            findViewById<CroppableImageView>(ResourceIds.profileImage).setCropSize(
                    context.resources.getDimensionPixelSize(R.dimen.settingsProfileImageWidth),
                    context.resources.getDimensionPixelSize(R.dimen.settingsProfileImageHeight))
            findViewById<CroppableImageView>(ResourceIds.profileImage).setImageBitmap(iconBitmap)
            findViewById<CroppableImageView>(ResourceIds.profileImage).cropBitmap()
        }
    }

    private fun setProfileIcon(iconUrl: String?){
        findViewById<CroppableImageView>(ResourceIds.profileImage).setImageResource(R.drawable.ic_profile_default)
        // A null or empty stored URL leaves the default icon, with no crop size set and nothing
        // loaded.
        if (iconUrl != null && iconUrl.isNotEmpty()){
            val url = iconUrl.toUrl()
            findViewById<CroppableImageView>(ResourceIds.profileImage).setCropSize(
                    context.resources.getDimensionPixelSize(R.dimen.settingsProfileImageWidth),
                    context.resources.getDimensionPixelSize(R.dimen.settingsProfileImageHeight))
            findViewById<CroppableImageView>(ResourceIds.profileImage).loadFromUrl(url)
        }
    }


}
