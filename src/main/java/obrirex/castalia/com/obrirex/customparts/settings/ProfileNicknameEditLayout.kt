/*
 * Shows a profile nickname row that reads the stored user name and, in edit mode, offers an edit
 * control handled by ProfileNicknameClickListener. A new nickname goes through applyNickname to
 * the private setNickname, which runs SetNicknameTask. Only a 200 or 201 reply reaches
 * showNickname, which saves the name and switches the row back to plain display; other statuses
 * are posted to AppBus.
 */
package obrirex.castalia.com.obrirex.customparts.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.home.ResourceIds
import app.api.loaders.NicknameRequest
import app.api.loaders.SetNicknameTask
import app.event.AnyResponseEvent
import app.event.AppBus
import app.event.HttpStatus
import app.prefs.getUserName
import app.prefs.setUserName
import app.settings.profile.ProfileNicknameClickListener
import mn.bagshiintuslah800.bagshiin_tuslah.R

class ProfileNicknameEditLayout : RelativeLayout {
    
    var nicknameEditting = false

    val appCon: Context
        get() = context.applicationContext
    /**
     * Looked up on each access, so setEditMode and showNickname share the same default
     * preferences.
     */
    val sp: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)
    
    constructor(context: Context) : this(context, null)
    /**
     * Both shorter constructors delegate here, so the layout is inflated and attached exactly once
     * however the view is created.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.cp_settings__profile_nickname_edit_layout, this, true)
    }
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    
    private fun setNickname(nickname: String) {
        // Sends the new nickname; the edit controls are enabled again whatever the response
        SetNicknameTask(context, NicknameRequest(nickname)) { status, _ ->
            when (status) {
                200, 201 -> showNickname(this, nickname)
                401 -> AppBus.bus.post(HttpStatus.HTTP_UNAUTHORIZED)
                503 -> AppBus.bus.post(HttpStatus.HTTP_UNAVAILABLE)
                else -> AppBus.bus.post(AnyResponseEvent(status))
            }
            findViewById<EditText>(ResourceIds.nameEditText).isEnabled = true
            findViewById<TextView>(ResourceIds.editTextView).isEnabled = true
            findViewById<TextView>(ResourceIds.editTextView).isClickable = true
        }.execute()
    }
    
    /**
     * Both branches refresh the shown name from preferences. Only edit mode shows the edit control
     * and binds a new click listener to this layout; leaving it uses INVISIBLE, so the control
     * keeps its space.
     */
    fun setEditMode(editMode: Boolean) {
        if (editMode) {
            findViewById<TextView>(ResourceIds.nameText).text = sp.getUserName()
            findViewById<TextView>(ResourceIds.editTextView).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.editTextView).setOnClickListener(ProfileNicknameClickListener(this))
        } else {
            findViewById<TextView>(ResourceIds.nameText).text = sp.getUserName()
            findViewById<TextView>(ResourceIds.editTextView).visibility = View.INVISIBLE
        }
    }
    
    companion object {
        @JvmStatic
        fun showNickname(nicknameEditLayout: ProfileNicknameEditLayout, nickname: String) {
            val sp = nicknameEditLayout.sp
            sp.setUserName(nickname)
            nicknameEditLayout.findViewById<TextView>(ResourceIds.nameText).text = nickname
            nicknameEditLayout.findViewById<TextView>(ResourceIds.nameText).visibility = View.VISIBLE
            nicknameEditLayout.findViewById<EditText>(ResourceIds.nameEditText).visibility = View.INVISIBLE
            nicknameEditLayout.findViewById<View>(ResourceIds.userNameUnderline).visibility = View.INVISIBLE
            nicknameEditLayout.findViewById<TextView>(ResourceIds.editTextView).text = nicknameEditLayout.context.getString(R.string.settingsEdit)
            nicknameEditLayout.findViewById<TextView>(ResourceIds.editTextView).setTextColor(ContextCompat.getColor(nicknameEditLayout.appCon, R.color.gray7))
            nicknameEditLayout.findViewById<TextView>(ResourceIds.editTextView).isClickable = true
        }
        
        @JvmStatic
        fun applyNickname(nicknameEditLayout: ProfileNicknameEditLayout, nickname: String) {
            nicknameEditLayout.setNickname(nickname)
        }
    }
}
