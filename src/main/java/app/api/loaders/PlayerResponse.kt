/*
 * Models the player payload the server returns, mapping snake_case JSON keys onto Kotlin
 * properties through Gson. fromJson turns an org.json object into text and lets Gson build the
 * instance. hashCode and toString are written by hand, and each covers every constructor property.
 * toString also prints a constant app_setting=null entry.
 */
package app.api.loaders

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class PlayerResponse(
    @SerializedName("token") var token: String?,
    @SerializedName("player_id") var playerId: Int,
    @SerializedName("icon_url") var iconUrl: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("is_use_nickname") var isUseNickname: Boolean,
    @SerializedName("admin_email") var adminEmail: String?,
    @SerializedName("admin_email_subject") var adminEmailSubject: String?,
    @SerializedName("password_crypt") var passwordCrypt: String?,
    @SerializedName("is_email_set_required") var isEmailSetRequired: Boolean,
    @SerializedName("password_change_required") var passwordChangeRequired: Boolean,
    @SerializedName("password_change_reason") var passwordChangeReason: Int,
    @SerializedName("password_policy_description") var passwordPolicyDescription: String?
) {
    /**
     * Combines the twelve properties in declaration order with the usual multiply-by-31 step.
     * Nulls and false count as 0, true counts as 1, and Int overflow wraps. Example: with every
     * field null, false or 0 except passwordChangeReason = 2, the result is 2 after that line, 62
     * after the next, and 1922 is returned.
     */
    override fun hashCode(): Int {
        var result = token?.hashCode() ?: 0
        result = result * 31 + playerId
        result = result * 31 + (iconUrl?.hashCode() ?: 0)
        result = result * 31 + (name?.hashCode() ?: 0)
        result = result * 31 + (if (isUseNickname) 1 else 0)
        result = result * 31 + (adminEmail?.hashCode() ?: 0)
        result = result * 31 + (adminEmailSubject?.hashCode() ?: 0)
        result = result * 31 + (passwordCrypt?.hashCode() ?: 0)
        result = result * 31 + (if (isEmailSetRequired) 1 else 0)
        result = result * 31 + (if (passwordChangeRequired) 1 else 0)
        result = result * 31 + passwordChangeReason
        result = result * 31 + (passwordPolicyDescription?.hashCode() ?: 0)
        // app_setting is always null and adds 0
        return result * 31
    }

    override fun toString() =
        "Response(token=$token, player_id=$playerId, icon_url=$iconUrl, name=$name, " +
            "is_use_nickname=$isUseNickname, admin_email=$adminEmail, admin_email_subject=$adminEmailSubject, " +
            "password_crypt=$passwordCrypt, is_email_set_required=$isEmailSetRequired, " +
            "password_change_required=$passwordChangeRequired, password_change_reason=$passwordChangeReason, " +
            "password_policy_description=$passwordPolicyDescription, app_setting=null)"

    companion object {
        /**
         * Goes through a string so that Gson, not org.json, does the field mapping by the
         * SerializedName keys.
         */
        fun fromJson(json: JSONObject): PlayerResponse =
            Gson().fromJson(json.toString(), PlayerResponse::class.java)
    }
}
