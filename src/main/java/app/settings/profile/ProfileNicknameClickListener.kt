/*
 * Toggles a profile nickname between display and edit mode. The clicked view acts as the toggle
 * button, and the layout's nicknameEditting flag remembers the mode. The first click opens the
 * editor, and the next click saves through ProfileNicknameEditLayout.applyNickname when the field
 * holds text.
 */
package app.settings.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat

import app.home.ResourceIds

import obrirex.castalia.com.obrirex.customparts.settings.ProfileNicknameEditLayout

import mn.bagshiintuslah800.bagshiin_tuslah.R

class ProfileNicknameClickListener(val layout: ProfileNicknameEditLayout) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Throws ClassCastException if this listener is attached to a view that is not a TextView.
        val userNameEdit = v as TextView

        // Entering edit mode copies the shown name into the EditText, swaps it in for the
        // TextView, relabels the button and focuses the field.
        if(!layout.nicknameEditting){
            val userName = layout.findViewById<EditText>(ResourceIds.nameEditText)
            userName.setText(layout.findViewById<TextView>(ResourceIds.nameText).text)
            layout.findViewById<EditText>(ResourceIds.nameEditText).setBackgroundColor(ContextCompat.getColor(layout.appCon,R.color.clear))
            layout.findViewById<EditText>(ResourceIds.nameEditText).visibility = View.VISIBLE
            layout.findViewById<TextView>(ResourceIds.nameText).visibility = View.INVISIBLE
            layout.findViewById<View>(ResourceIds.userNameUnderline).visibility = View.VISIBLE
            userNameEdit.text = layout.context.getString(R.string.settingsComp)
            userNameEdit.setTextColor(ContextCompat.getColor(layout.appCon,R.color.g3Color))
            layout.findViewById<EditText>(ResourceIds.nameEditText).isEnabled = true
            userNameEdit.isEnabled = true
            layout.findViewById<EditText>(ResourceIds.nameEditText).requestFocus()
            layout.nicknameEditting = true
        }else{
            // An empty field is ignored and edit mode stays on. Otherwise the button and the field
            // are disabled before saving, and nothing here enables them again.
            if(layout.findViewById<EditText>(ResourceIds.nameEditText).text.isNotEmpty()){
                userNameEdit.isClickable = false
                layout.findViewById<EditText>(ResourceIds.nameEditText).isEnabled = false
                userNameEdit.isEnabled = false
                ProfileNicknameEditLayout.applyNickname(layout, layout.findViewById<EditText>(ResourceIds.nameEditText).text.toString())
                layout.nicknameEditting = false
            }
        }
    }
}
