/*
 * Lets the user edit profile settings and sets up the action bar, nickname edit mode and rows that
 * open the notification, sound and license screens. It also turns a picked or captured picture
 * into a square PNG and hands it to the profile image layout to upload. A picture request starts
 * with an ImageSource bus event, which launches the camera or a picker under request code 100, 101
 * or 102. onActivityResult branches on that same code, crops the bitmap, writes it to image.png in
 * the cache directory and passes it on. Bus events reach this activity only between onStart and
 * onStop, where it registers and unregisters itself.
 */
package obrirex.castalia.com.obrirex

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import app.event.AnyResponseEvent
import app.event.AppBus
import app.event.HttpStatus
import app.event.ImageSource
import app.event.SpareEventTwo
import app.config.error.ConnectionFailedException
import app.home.ResourceIds
import app.parser.cropSquareBitmap
import app.parser.makeThemedSnackbar
import app.parser.restartHome
import app.parser.scaleBitmap
import app.parser.showMaintenanceSnackbar
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import app.ui.LicensesDialog

import androidx.appcompat.app.AppCompatActivity

import obrirex.castalia.com.obrirex.customparts.G3TabActionBar
import obrirex.castalia.com.obrirex.customparts.settings.ProfileImageEditLayout
import obrirex.castalia.com.obrirex.customparts.settings.ProfileNicknameEditLayout

import com.squareup.otto.Subscribe

import mn.bagshiintuslah800.bagshiin_tuslah.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class _011_SettingsEditProfileNeo : AppCompatActivity() {

    /**
     * Lookup is deferred until first access, so it must happen after setContentView in onCreate
     * has inflated the fragment; the result is then kept for the activity's lifetime.
     */
    private val actionBarLazy = lazy { fragmentManager.findFragmentById(R.id.g3NoTabActionbar) as G3TabActionBar }
    internal val customActionBar: G3TabActionBar by actionBarLazy

    override fun finish() {
        // Logs the back navigation from the settings screen before finishing, so every exit
        // through finish, including the left arrow, is recorded.
        EventLogger.logEvent(applicationContext, ScreenName.SETTINGS.code, UserAction.BACK.code, ScreenName.ANY.code)
        super.finish()
        // Replaces the default exit transition with no enter animation and a slide to the right
        // for the leaving screen.
        overridePendingTransition(0, R.anim.slide_out_right)
    }

    fun getActionBarLayout(): ViewGroup = findViewById<ViewGroup>(R.id.g3CustomActionBarActivityLayout)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored; screens opened by openScreen
        // return request code 0, which matches no branch below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val selectedImageId = ResourceIds.profileImageEdit
            when (requestCode) {
                /* 端末からの画像の取得 */
                100 -> {
                    val uri = data.data
                    if (uri != null) {
                        // Reads column index 1 of the first row and uses it as the file path for
                        // both decodes below.
                        val path = contentResolver.query(uri, null, null, null, null)!!.use { c ->
                            c.moveToFirst()
                            c.getString(1)
                        }
                        var bmpAdjusted: Bitmap? = null
                        try {
                            val opt = BitmapFactory.Options()
                            // The first pass reads only the image dimensions into opt without
                            // allocating pixels.
                            opt.inJustDecodeBounds = true
                            BitmapFactory.decodeFile(path, opt)
                            var width = opt.outWidth
                            val sizeWidth  = 350
                            // The target width is 350, or the image's own width when that is
                            // smaller.
                            width = if (sizeWidth > width) width else sizeWidth
                            var scale = 1
                            // Halves until a further halving would reach or drop below the target,
                            // doubling the sample size each time; a 1600 px wide image goes to
                            // 800, then 400, and stops with scale 4, while any image 700 px wide
                            // or less keeps scale 1.
                            while (opt.outWidth / 2 > width) {
                                opt.outWidth /= 2
                                scale *= 2
                            }
                            opt.inJustDecodeBounds = false
                            opt.inSampleSize = scale
                            opt.inScaled = false
                            opt.inPreferredConfig = Bitmap.Config.ARGB_8888
                            val bmpSelected = BitmapFactory.decodeFile(path, opt)
                            var newWidth: Int
                            var newHeight: Int
                            var x: Int
                            var y: Int
                            // Takes the largest centered square: a 400x300 bitmap gives side 300
                            // with x = 50 and y = 0, and a 300x400 bitmap gives x = 0 and y = 50.
                            if (bmpSelected.width >= bmpSelected.height) {
                                newWidth = bmpSelected.height
                                newHeight = newWidth
                                x = (bmpSelected.width - newWidth) / 2
                                y = 0
                            } else {
                                newWidth = bmpSelected.width
                                newHeight = newWidth
                                x = 0
                                y = (bmpSelected.height - newHeight) / 2
                            }
                            //Matrixの生成
                            val matrix = Matrix()
                            //Matrixに座標変換を設定
                            matrix.postScale(1f, 1f)
                            //Bitmapの生成
                            val bmpCropped = Bitmap.createBitmap(bmpSelected, x, y, newWidth, newHeight, matrix, true)
                            //ここで最終サイズに縮小
                            bmpAdjusted = scaleBitmap(bmpCropped, width)
                        } catch (e: OutOfMemoryError) {
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Any decode, crop or scaling failure, including running out of memory,
                        // leaves bmpAdjusted null, so nothing is written or uploaded.
                        if (bmpAdjusted != null) {
                            // All three branches write to the same cache file name, so each new
                            // picture overwrites the previous one.
                            val file = File(cacheDir, "image.png")
                            FileOutputStream(file).use { fos -> bmpAdjusted.compress(Bitmap.CompressFormat.PNG, 100, fos) }

                            val imageLayout = findViewById<ProfileImageEditLayout>(selectedImageId)
                            // Passes the request code through unchanged as the third argument,
                            // together with the file name, path and bitmap.
                            imageLayout.uploadProfileImage("image.png", file.absolutePath, 100, bmpAdjusted)
                        }
                    }
                }
                /* カメラで写真を撮った時 */
                101 -> {
                    // The camera intent is launched without an output location, so the picture
                    // comes back as a bitmap in the "data" extra; the non-null assertion throws if
                    // the extras are absent.
                    val bmpSelected = data.extras!!.get("data") as Bitmap
                    val bmp = cropSquareBitmap(bmpSelected, 350)
                    // cropSquareBitmap can return null, and in that case nothing is saved or
                    // uploaded.
                    if (bmp != null) {
                        try {
                            val file = File(cacheDir, "image.png")
                            FileOutputStream(file).use { fos -> bmp.compress(Bitmap.CompressFormat.PNG, 100, fos) }

                            val imageLayout = findViewById<ProfileImageEditLayout>(selectedImageId)
                            imageLayout.uploadProfileImage("image.png", file.absolutePath, 101, bmp)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
                /* Android 4.4以降のカメラロールから選択した写真を取得 */
                102 -> {
                    var parcelFileDescriptor: ParcelFileDescriptor? = null
                    // Only runs on API 19 or later, which matches onSelectImageChoiceMethod
                    // issuing code 102 only there.
                    if (Build.VERSION.SDK_INT >= 19) {
                        val uri = data.data
                        if (uri != null) {
                            try {
                                // Decodes through a read-only descriptor on the returned URI
                                // instead of looking up a file path as branch 100 does.
                                parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
                                if (parcelFileDescriptor != null) {
                                    val fileDescriptor = parcelFileDescriptor.fileDescriptor
                                    val bmpSelected = BitmapFactory.decodeFileDescriptor(fileDescriptor)
                                    // Closed right after decoding; the finally block closes it
                                    // again if an IOException skipped this line, and any error
                                    // from that close is only printed.
                                    parcelFileDescriptor.close()
                                    val bmp = cropSquareBitmap(bmpSelected, 350)
                                    if (bmp != null) {
                                        val file = File(cacheDir, "image.png")
                                        FileOutputStream(file).use { fos -> bmp.compress(Bitmap.CompressFormat.PNG, 100, fos) }

                                        val imageLayout = findViewById<ProfileImageEditLayout>(selectedImageId)
                                        imageLayout.uploadProfileImage("image.png", file.absolutePath, 102, bmp)
                                    }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } finally {
                                try {
                                    parcelFileDescriptor?.close()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act__011_settings_edit_profile)

        val actionBarLayout = customActionBar
        // The left arrow goes through finish, so the back event is logged and the slide-out
        // animation is applied.
        actionBarLayout.setLeftArrowListener { finish() }
        actionBarLayout.hideSearchIcon()
        actionBarLayout.hideTitle()

        val nickNameEditLayout = findViewById<ProfileNicknameEditLayout>(ResourceIds.profileNicknameEdit)
        val preference = defaultPreferences
        // Nickname edit mode follows the "is_use_nickname" preference and is off when the
        // preference is unset.
        nickNameEditLayout.setEditMode(preference.getBoolean("is_use_nickname", false))

        val notifyRely = findViewById<RelativeLayout>(ResourceIds.relativeLayoutNotifySettings)
        notifyRely.setOnClickListener { openScreen(_011_SettingsNotification::class.java) }

        val soundRely = findViewById<RelativeLayout>(ResourceIds.relativeLayoutSoundSettings)
        soundRely.setOnClickListener { openScreen(_011_SettingsSound::class.java) }

        val openLicenseRely = findViewById<RelativeLayout>(ResourceIds.relativeLayoutOpenSourceLicenses)
        openLicenseRely.setOnClickListener {
            LicensesDialog().show(fragmentManager, "license_dialog")
        }

        val placeHolder1 = findViewById<RelativeLayout>(ResourceIds.relativeLayoutOpenPWA)
        // The PWA row and its divider are always hidden on this screen.
        placeHolder1.visibility = View.GONE
        val placeHolder2 = findViewById<View>(ResourceIds.openPWADivider)
        placeHolder2.visibility = View.GONE
    }

    @Subscribe
    fun onHandlingResponse(event: HttpStatus) {
        // Only the unavailable and unauthorized statuses are acted on; every other status is
        // ignored.
        when (event) {
            HttpStatus.HTTP_UNAVAILABLE -> showMaintenanceSnackbar(getActionBarLayout()).show()
            HttpStatus.HTTP_UNAUTHORIZED -> {
                val application = application as G3Application
                // On unauthorized, the app restarts home with an account-unavailable message
                // unless the application has a pending URL set, in which case nothing happens
                // here.
                if (application.isPendingUrlSet.not())
                    restartHome(this, getString(R.string.err_thisAccountIsCurrentlyNotAvailable))
            }
            else ->
            {}
        }
    }

    @Subscribe
    fun onNotHandlingResponse(event: AnyResponseEvent) {
        try {
            // The exception is thrown and caught at once only to build a message from the response
            // code, which is then shown in a themed snackbar on the action bar layout.
            throw ConnectionFailedException (applicationContext, event.response_code)
        } catch (e: ConnectionFailedException) {
            makeThemedSnackbar (getActionBarLayout(), e.message).show()
        }
    }

    @Subscribe
    fun onSelectImageChoiceMethod(event: ImageSource) {
        when (event) {
            ImageSource.CAMERA -> {
                /* カメラ起動 */
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // These request codes must match the branches in onActivityResult: 101 for the
                // camera, 100 for the gallery pick and 102 for the document picker.
                startActivityForResult(intent, 101)
            }
            ImageSource.CAMERA_ROLL -> {
                // Below API 19, the gallery returns a URI that branch 100 resolves to a path; from
                // API 19 on, branch 102 reads the document picker's URI through a file descriptor.
                if (Build.VERSION.SDK_INT < 19) {
                    /* ファイル選択バージョンを変更し,戻り値を判別できるようにする */
                    // ギャラリー（フォルダ）起動
                    var intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(intent, 100)
                } else {
                    //KitKatの場合
                    var intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    //Image library
                    intent.type = "image/*"
                    intent = Intent.createChooser(intent, "カメラロールから選択")
                    startActivityForResult(intent, 102)
                }

            }
            else->{}
        }
    }

    public override fun onStart() {
        super.onStart()
        // Registering here and unregistering before super.onStop limits event delivery to the time
        // the activity is started.
        AppBus.bus.register(this)
    }

    public override fun onStop() {
        AppBus.bus.unregister(this)
        super.onStop()
    }

    /**
     * Fetched anew on each access instead of being cached.
     */
    private val defaultPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(applicationContext)

    @Subscribe
    fun subscribeOnClickOverflow(event: SpareEventTwo) {
        // Only logs navigation from settings to the other-functions screen; no navigation happens
        // here.
        EventLogger.logEvent(applicationContext, ScreenName.SETTINGS.code, UserAction.GO_TO_OTHER_FUNCTIONS.code, ScreenName.OTHER_FUNCTIONS.code)
    }

    private fun openScreen(screen: Class<*>) {
        val intent = Intent(applicationContext, screen)
        // Uses request code 0, which onActivityResult matches with no branch, so any returned
        // result is ignored.
        startActivityForResult(intent, 0)
        // Slides the new screen in from the right while this one uses the stay_out animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay_out)
    }
}
