/*
 * Handles item clicks on the main popup menu, logging each action through EventLogger before
 * acting on it. Every click first sets the shared clicked flag, which the dismiss listener reads
 * to tell item clicks from plain dismissals. Most items open a URL or screen taken from
 * preferences. The contact item builds a mailto intent whose body holds the login, device model
 * and OS version. It sends that intent at once when a subject is cached. Otherwise it shows a
 * loading dialog and fetches the subject through OtherFunctionsTask, handing the intent and a
 * DismissHandler for the dialog to SettingsSyncCallback.
 */
package app.common

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.view.MenuItem
import android.widget.PopupMenu
import app.api.loaders.OtherFunctionsTask
import app.study.nav.event.EventLogger
import app.study.nav.event.ScreenName
import app.study.nav.event.UserAction
import app.prefs.getAdminEmail
import app.prefs.getHelpUrl
import app.prefs.getLoginId
import app.prefs.getPlayerId
import app.prefs.getPrivacyPolicyUrl
import app.prefs.getTermsUrl
import app.prefs.getWebsiteUrl
import app.prefs.setAdminEmailSubject
import app.ui.ProgressDialog
import obrirex.castalia.com.obrirex.G3Application
import obrirex.castalia.com.obrirex.G3HomeActivity
import obrirex.castalia.com.obrirex._011_SettingsEditProfileNeo
import kotlin.jvm.internal.Ref
import mn.bagshiintuslah800.bagshiin_tuslah.R

/**
 * clicked is shared by reference with the menu's dismiss listener. preferences supplies the URLs
 * and admin address, while the contact branch reads the login and subject from the default
 * preferences instead.
 */
class MainMenuListener(private val clicked: Ref.BooleanRef, private val activity : Activity, private val preferences : SharedPreferences) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {

        // Set before the when, so even an unknown item that returns false counts as clicked for
        // the dismiss listener.
        clicked.element = true; // クリック済みにする
        when (item.itemId) {

            // お問い合わせ
            R.id.menu_contactTheAdministrator -> {

                // logging
                EventLogger.logEvent(activity.applicationContext,
                        ScreenName.OTHER_FUNCTIONS.code,
                        UserAction.CONTACT_AN_ADMINISTRATOR.code,
                        ScreenName.OUTSIDE.code)

                // Login id, player id and subject come from these default preferences, while the
                // address comes from the injected preferences, which need not be the same file.
                val prefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)

                // PrefからMailAddressを取得する
                val toAddress = getAdminEmail(preferences)

                // Intent情報を生成
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + toAddress))

                // An empty login id falls back to the player id as text, for example login "" and
                // player 123 gives "123".
                val login = if (getLoginId(prefs) != "") getLoginId(prefs) else getPlayerId(prefs).toString()

                // メール本文を生成
                // １．お問い合わせ種別のご案内-----------
                val typeOfInquiryNote = String.format("[%s]\n\n\n%s\n", activity.getString(R.string.typeOfInquiry), activity.getString(R.string.typeOfInquiryNote))

                // ２．ログインID---------------------
                val idMessage = String.format("[%s]\n%s\n", activity.getString(R.string.loginId), login)

                // ３．モデル番号---------------------
                val modelNum = String.format("[%s]\n%s %s\n", activity.getString(R.string.modelNumber), Build.MANUFACTURER, Build.MODEL)

                // ４．OSバージョン--------------------
                val versionNum = String.format("[%s]\n%s\n\n", activity.getString(R.string.oSVersion), Build.VERSION.RELEASE)

                // The sections are joined with no separator beyond their own newlines. Each
                // section starts with a bracketed label, and the OS version section ends with a
                // blank line for the user's message.
                val enterpriseMsg = typeOfInquiryNote + idMessage + modelNum + versionNum

                intent.putExtra(Intent.EXTRA_TEXT, enterpriseMsg)

                // PrefからIntentに設定する『管理者への問い合わせ時件名』を取得
                val adminSubjectStr = prefs.getString("admin_email_subject", "")

                // ＜件名が存在する＞
                if (!com.google.common.base.Strings.isNullOrEmpty(adminSubjectStr)) {

                    intent.putExtra(Intent.EXTRA_SUBJECT, adminSubjectStr)
                    activity.startActivity(intent)

                }
                // ＜件名が存在しない＞
                else {

                    // ロード中のプログレスダイアログを表示する
                    val loadingDialog = ProgressDialog.newInstance(0, R.string.msg_loadingNow)
                    // Shown through the activity's framework fragment manager; DismissHandler
                    // closes it only while it is added and resumed.
                    loadingDialog.show(activity.fragmentManager, "LoadingDialog")

                    // other-function-APIを走らせる
                    val subjectHandler = DismissHandler(loadingDialog)
                    // The intent is not started here; it and the handler are handed to
                    // SettingsSyncCallback, which receives the API result.
                    OtherFunctionsTask(activity.applicationContext, SettingsSyncCallback(prefs, subjectHandler, intent, activity)).execute()

                }
            }

            // ヘルプ・サポートセンター
            R.id.menu_help -> {

                // logging
                EventLogger.logEvent(activity.applicationContext,
                        ScreenName.OTHER_FUNCTIONS.code,
                        UserAction.CLICK_HELP.code,
                        ScreenName.OUTSIDE.code
                )

                // PrefからURL
                val url = getHelpUrl(preferences)
                // Opens the help URL with whichever app handles ACTION_VIEW for that URI.
                val g3Settings = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(g3Settings)
            }

            // ログアウト
            R.id.menu_logout -> {

                // logging
                EventLogger.logEvent(activity.applicationContext,
                        ScreenName.OTHER_FUNCTIONS.code,
                        UserAction.LOGOUT.code,
                        ScreenName.LOGIN.code
                )

                // On the home activity, logout shows the overlay in place. Elsewhere the app state
                // is set to 1, home is started with CLEAR_TOP so activities above it are removed,
                // and this activity finishes.
                val app = activity.application as G3Application
                if(activity is G3HomeActivity) {
                    activity.showOverlay()
                } else {
                    app.setAppState(1)
                    val intent = Intent(app.applicationContext, G3HomeActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivityForResult(intent, 1)
                    activity.finish()
                    // Called after finish, so the closing activity slides out to the right with no
                    // enter animation.
                    activity.overridePendingTransition(0, R.anim.slide_out_right);
                }
            }

            // 設定
            R.id.menu_settings -> {

                // logging
                EventLogger.logEvent(activity.applicationContext,
                        ScreenName.OTHER_FUNCTIONS.code,
                        UserAction.CLICK_SETTINGS.code,
                        ScreenName.SETTINGS.code
                )

                // Opened for result with request code 1, the same code the logout path uses.
                val intent = Intent(activity.applicationContext, _011_SettingsEditProfileNeo::class.java)
                activity.startActivityForResult(intent, 1)
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay_out);
            }

            // 利用規約
            R.id.menu_termsOfUse -> {

                // logging
                EventLogger.logEvent(activity.applicationContext,
                        ScreenName.OTHER_FUNCTIONS.code,
                        UserAction.GO_TO_TERMS_OF_USE.code,
                        ScreenName.OUTSIDE.code
                )

                // PrefからURL
                val url = getTermsUrl(preferences)
                val g3Settings = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(g3Settings)
            }

            // プライバシーポリシー
            R.id.menu_privacyPolicy -> {

                // logging
                EventLogger.logEvent(activity.applicationContext,
                        ScreenName.OTHER_FUNCTIONS.code,
                        UserAction.GO_TO_PRIVCY_POLICY.code,
                        ScreenName.OUTSIDE.code
                )

                // PrefからURL
                val url = getPrivacyPolicyUrl(preferences)
                val g3Settings = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(g3Settings)
            }


            // バージョン情報
            R.id.menu_versionInformation -> {

                // release以外のビルドでは件名をクリアする
                if (!"release".equals("release", false)) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                    setAdminEmailSubject(prefs, "")
                }
            }

            // WebSite
            R.id.menu_webSite -> {

                // logging
                EventLogger.logEvent(activity.applicationContext,
                        ScreenName.OTHER_FUNCTIONS.code,
                        UserAction.GO_TO_WEBSITE.code,
                        ScreenName.OUTSIDE.code
                )

                // PrefからURL
                val url = getWebsiteUrl(preferences)
                val g3Settings = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(g3Settings)
            }
            else -> return false
        }

        // Every matched item, including version information, reports the click as handled.
        return true
    }
}
