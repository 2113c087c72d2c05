/*
 * Registers the device's push token and notification settings with the server, then notifies an
 * optional listener. registerToken first checks Play services and reads the token cached in
 * default shared preferences, falling back to the Firebase instance token when none is cached. It
 * writes that token back with the app version code. It then runs a settings request and parses the
 * JSON result into preferences. It resends that JSON with the stored token, device type and
 * language, and the listener fires only from the second request's callback. The companion holds
 * the static preference and Play services helpers that this flow calls.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.util.Log
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesUtilLight
import app.api.loaders.DeviceNoticeSettingsTask
import app.study.nav.log.LogUtils
import app.parser.PushSettingsParser
import com.crashlytics.android.Crashlytics
import com.google.firebase.iid.FirebaseInstanceId
import org.json.JSONObject
import java.util.Locale

/**
 * デバイス登録に関するユーティリティ
 */
@SuppressWarnings("deprecation")
class FcmDeviceTokenUtil(val activity: Activity) {

    interface TokenListener {
        /** デバイス登録が終わった。 */
        fun onReady()
    }

    /**
     * Receives onReady after the resent settings request returns; when null, nobody is told.
     */
    var listener : TokenListener? = null

    /**
     * デバイス登録（通知設定にも使う）
     */
    fun registerToken() {

        if (isPlayServicesAvailable(activity)) {

            // 既にgetTokenに成功している場合はプリファレンスから取り出す
            val old = loadToken(activity)
            // Writing the loaded token back also stores the current version code, so a token
            // fetched from Firebase becomes the cached value for later calls.
            storeToken(old, activity)

            val prefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)

            // 毎回サーバーに登録する
            DeviceNoticeSettingsTask(activity, false, callback = { status, raw ->
                try {
                    // Any result that is not a JSONObject skips both the preference update and the
                    // second request, so onReady is not called for this registration.
                    if (raw is JSONObject) {
                        // PushSettingからPrefに書き戻す
                        val settings = PushSettingsParser.parseSettings(raw)
                        val editor = prefs.edit()
                        editor.putString("device_token", settings.deviceToken)
                        editor.putString("lang", settings.lang)
                        editor.putBoolean("push_is_allow_push", settings.allowPush)
                        editor.putBoolean("push_is_allow_comment", settings.allowComment)
                        editor.putBoolean("push_is_allow_review", settings.allowReview)
                        editor.putBoolean("push_is_allow_study_remind", settings.allowStudyRemind)
                        editor.putString("study_remind_push_time", settings.studyRemindTime)
                        editor.commit()

                        // 再アップロードする場合は元のデータ再利用（トークンは保存済みのモノを）
                        val lang = prefs.getString("lang", Locale.getDefault().toString())
                        // The same JSON object is modified and resent: device_token is replaced by
                        // the token loaded before the first request, and lang comes from the
                        // preference just written, falling back to the current locale.
                        raw.put("device_token", old)
                        raw.put("device_type", 2)
                        raw.put("lang", lang)

                        DeviceNoticeSettingsTask(activity, true, raw, callback = {
                            status, raw ->
                            listener?.onReady()
                        }).execute()

                    }
                } catch (e: Exception) {
                    // Errors while parsing settings or building the resent request are logged and
                    // reported to Crashlytics rather than rethrown, which also leaves the listener
                    // uncalled.
                    LogUtils.log(getLogTag(), "API18NoticeSettingsAsync onPostExecute@@@@@@@@@@@@@@@@")
                    e.printStackTrace()
                    Crashlytics.logException(e)
                }
            }).execute()
        } else {
            Log.i(getLogTag(), "Google Play Service が見つかりません。")
        }
    }

    companion object {

        /**
         * Google Play Service が使えるかチェックする
         */
        fun isPlayServicesAvailable(context: Activity): Boolean {

            val apiAva = GoogleApiAvailability.getInstance()

            val resultCode = apiAva.isGooglePlayServicesAvailable(context)
            // Any result other than 0, the success code, counts as unavailable. Recoverable cases
            // also show Play services' error dialog on the activity, tagged with
            // PLAY_SERVICES_REQUEST_CODE.
            if (resultCode != 0) {

                if (GooglePlayServicesUtilLight.isUserRecoverableError(resultCode)) {
                    apiAva.getErrorDialog(context, resultCode, PLAY_SERVICES_REQUEST_CODE, null as DialogInterface.OnCancelListener?).show()
                }
                return false
            }
            return true
        }


        fun storeToken(token: String, context: Context) {

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            var appVersion: String? = null
            try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                // The version code is stored as a decimal string, for example 42 becomes "42".
                appVersion = Integer.toString(packageInfo.versionCode)
            } catch (e: PackageManager.NameNotFoundException) {
                // Failing to find this app's own package is rethrown unchecked instead of storing
                // a token without a version.
                throw RuntimeException("パッケージが見つかりません : " + e)
            }

            val editor = prefs.edit()
            editor.putString(getRegistrationKey(), token)
            editor.putString(PREF_APP_VERSION, appVersion)
            editor.commit()
        }

        fun loadToken(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            var token = prefs.getString(getRegistrationKey(), "")
            // Only an empty cached value triggers the Firebase lookup. If Firebase has no token
            // yet, the result stays an empty string, and callers may store and send that.
            if (token!!.length == 0) {
                val instanceID = FirebaseInstanceId.getInstance()
                token = instanceID.token ?: ""
            }
            return token
        }

        private val PREF_APP_VERSION = "app_version"

        @JvmStatic
        fun getRegistrationKey() : String {
            // Shared key under which storeToken writes and loadToken reads the token.
            return "registration_id"
        }

        @JvmStatic
        fun getLogTag() : String {
            return "FCMDeviceTokenUtil"
        }

        /**
         * The request code used to start native Google Play Services error dialogs.
         */
        const val PLAY_SERVICES_REQUEST_CODE = 9000
    }
}
