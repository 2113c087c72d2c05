package app.courses.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson uses the no-arg constructor, so keys missing from the JSON stay as empty strings.
 */
data class OtherFunctions(
    @SerializedName("admin_email")
    val admin_email: String = "",
    @SerializedName("admin_email_subject")
    val admin_email_subject: String = "",
    @SerializedName("website_url")
    val website_url: String = "",
    @SerializedName("help_url")
    val help_url: String = "",
    @SerializedName("terms_url")
    val terms_url: String = "",
    @SerializedName("faq_url")
    val faq_url: String = "",
    @SerializedName("privacy_policy_url")
    val privacy_policy_url: String = ""
) : Serializable {
    companion object {
        fun fromJson(json: String?): OtherFunctions {
            // A null input gives an instance where every email and URL field is empty, and
            // malformed JSON still throws.
            if (json is String) {
                return Gson().fromJson(json, OtherFunctions::class.java)
            }
            return OtherFunctions()
        }
    }
}
