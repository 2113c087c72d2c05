/*
 * A settings form for changing the password, with current, new and confirm fields and a send
 * text-button. An InputWatcher on each field enables the button only while all three hold text. On
 * a click, the new password and its confirmation are compared. A match locks the button and sends
 * the change, and any other case shows a snackbar. sendPasswordChange encrypts the values, shows a
 * progress dialog and runs ChangePasswordTask. Its callback unlocks the button, dismisses the
 * dialog, and either stores the returned player data through applyResponse or posts a status event
 * on AppBus. The view's context must be an Activity whose application is G3Application.
 */
package obrirex.castalia.com.obrirex.customparts.settings

import android.app.Activity
import android.content.Context
import android.os.Message
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import app.home.ResourceIds
import app.api.loaders.ChangePasswordRequest
import app.api.loaders.ChangePasswordTask
import app.api.loaders.PlayerResponse
import app.common.DismissHandler
import app.theme.ThemeColors
import app.event.AnyResponseEvent
import app.event.AppBus
import app.event.HttpStatus
import app.parser.areNonEmpty
import app.parser.encryptPassword
import app.parser.equalsIfNonEmpty
import app.parser.makeThemedSnackbar
import app.prefs.setApiToken
import app.prefs.setIconUrl
import app.prefs.setUserName
import app.ui.ProgressDialog

import obrirex.castalia.com.obrirex.G3Application

import mn.bagshiintuslah800.bagshiin_tuslah.R

import org.json.JSONObject

class PasswordChangeLayout : LinearLayout {

    /**
     * Both shorter constructors chain to the three-argument one with null attributes and style 0,
     * so the setup there runs for every construction path.
     */
    constructor(context: Context): this(context,null)

    constructor(context: Context, attrs: AttributeSet?): this(context,attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int):super(context,attrs,defStyle){

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.cp_settings__password_change_layout,this,true)

        findViewById<TextView>(ResourceIds.settingsSendChangesText).setOnClickListener(
            {v ->
                val newPassword = findViewById<EditText>(ResourceIds.settingsNewPasswordEditText).text.toString()
                val newPasswordConfirm = findViewById<EditText>(ResourceIds.settingsNewPasswordConfirmEditText).text.toString()
                if (newPassword.equalsIfNonEmpty(newPasswordConfirm)){
                    // The button stays unclickable until the request callback runs, so repeated
                    // taps start no second request.
                    v.isClickable = false
                    sendPasswordChange(v,newPassword,newPasswordConfirm)
                }else{
                    showValidationError(newPassword,newPasswordConfirm)
                }
            }
        )
        // All three watchers test the same three fields, so a change in any one rechecks the whole
        // form.
        findViewById<EditText>(ResourceIds.settingsNowPasswordEditText).addTextChangedListener(InputWatcher())
        findViewById<EditText>(ResourceIds.settingsNewPasswordEditText).addTextChangedListener(InputWatcher())
        findViewById<EditText>(ResourceIds.settingsNewPasswordConfirmEditText).addTextChangedListener(InputWatcher())

        // Runs during construction, so the cast in app throws unless the context is already an
        // Activity hosting a G3Application.
        val colors = ThemeColors(app.applicationContext)
        findViewById<TextView>(ResourceIds.settingsSendChangesText).setBackgroundColor(colors.mainColor())
    }

    /**
     * Root of the hosting activity's layout, used as the snackbar anchor in showValidationError.
     */
    val activityRootLayout: ViewGroup get() = activity.findViewById(R.id.g3CustomActionBarActivityLayout)
    val activity: Activity get() = context as Activity
    val app: G3Application get() = activity.application as G3Application

    fun applyResponse(response: JSONObject?){
        // A null body, even on status 200 or 201, leaves both the stored preferences and the
        // fields unchanged.
        if (response == null){
            return
        }
        val pResponse = PlayerResponse.fromJson(response)
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.setIconUrl(pResponse.iconUrl)
        // Unlike the other values, the nickname flag is written directly under this key rather
        // than through a prefs helper.
        sp.edit().putBoolean("is_use_nickname", pResponse.isUseNickname).apply()
        sp.setApiToken(pResponse.token)
        sp.setUserName(pResponse.name)
        // Clearing the fields fires InputWatcher, which disables the send button again.
        findViewById<EditText>(ResourceIds.settingsNowPasswordEditText).setText("")
        findViewById<EditText>(ResourceIds.settingsNewPasswordEditText).setText("")
        findViewById<EditText>(ResourceIds.settingsNewPasswordConfirmEditText).setText("")
    }

    fun sendPasswordChange(v: View, newPassword: String, newPasswordConfirm: String){
        val progressDialog = ProgressDialog.newInstance(0, R.string.msg_scSendNow)
        progressDialog.show(activity.fragmentManager,"SendProgressDialog")
        val dismissHandler = DismissHandler(progressDialog)
        // The current password is not checked in the click handler; only InputWatcher keeps it
        // non-empty, by enabling the button.
        val nowPassword = findViewById<EditText>(ResourceIds.settingsNowPasswordEditText).text.toString().encryptPassword()
        // Each !! needs encryptPassword to return non-null, and this runs after the dialog is
        // already showing.
        val request = ChangePasswordRequest(nowPassword!!, newPassword.encryptPassword()!!, newPasswordConfirm.encryptPassword()!!)
        val cb = {statusCode: Int, response:JSONObject?  ->
            v.setClickable(true)
            dismissHandler.sendMessage(Message.obtain())
            when (statusCode) {
                // For example, 400 falls through to AnyResponseEvent(400), while 401 and 503 map
                // to their own HttpStatus events.
                200, 201 -> applyResponse(response)
                401 -> AppBus.bus.post(HttpStatus.HTTP_UNAUTHORIZED)
                503 -> AppBus.bus.post(HttpStatus.HTTP_UNAVAILABLE)
                else -> AppBus.bus.post(AnyResponseEvent(statusCode))
            }

        }
        // The callback cb runs once the task completes, and it is the only place the button is
        // made clickable again.
        ChangePasswordTask(this.context, request, cb).execute()
    }

    fun showValidationError(newPassword: String, newPasswordConfirm: String){
        var errMsg = StringBuilder()
        // For example, new "abc" with an empty confirmation appends the newPasswordConfirm label
        // and then err_isNotInputted; if both are empty, both labels come first.
        if (areNonEmpty(newPassword,newPasswordConfirm)){
            if (!newPassword.equals(newPasswordConfirm)){
                errMsg.append(context.getString(R.string.err_differentPassword))
            }else{
                // Non-empty and equal values are not an error, so no snackbar is shown.
                return
            }
        }else{
            if (com.google.common.base.Strings.isNullOrEmpty(newPassword)){
                errMsg.append(context.getString(R.string.newPassword))
            }
            if (com.google.common.base.Strings.isNullOrEmpty(newPasswordConfirm)){
                errMsg.append(context.getString(R.string.newPasswordConfirm))
            }
            errMsg.append(context.getString(R.string.err_isNotInputted))
        }
        makeThemedSnackbar(activityRootLayout,errMsg.toString()).show()
    }

    // Enables the send button only while all three password fields have input
    inner class InputWatcher: TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Each flag is true when its field holds at least one character; the button is enabled
            // only when all three are true.
            val npEmpty = findViewById<EditText>(ResourceIds.settingsNowPasswordEditText).text.isNotEmpty()
            val nnpEmpty = findViewById<EditText>(ResourceIds.settingsNewPasswordEditText).text.isNotEmpty()
            val npcEmpty = findViewById<EditText>(ResourceIds.settingsNewPasswordConfirmEditText).text.isNotEmpty()
            findViewById<TextView>(ResourceIds.settingsSendChangesText).isEnabled = (npEmpty and nnpEmpty and npcEmpty)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }


}
