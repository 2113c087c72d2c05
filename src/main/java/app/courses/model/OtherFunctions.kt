/*
 * Holds the contact address, email subject and site, help, terms, FAQ and privacy-policy links
 * read from JSON, with each JSON key mapped to a field through SerializedName and every field
 * defaulting to an empty string.
 */
package app.courses.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OtherFunctions(
    @SerializedName("admin_email")
    @JvmField
    val adminEmail: String = "",
    @SerializedName("admin_email_subject")
    @JvmField
    val adminEmailSubject: String = "",
    @SerializedName("website_url")
    @JvmField
    val websiteUrl: String = "",
    @SerializedName("help_url")
    @JvmField
    val helpUrl: String = "",
    @SerializedName("terms_url")
    @JvmField
    val termsUrl: String = "",
    @SerializedName("faq_url")
    @JvmField
    val faqUrl: String = "",
    @SerializedName("privacy_policy_url")
    @JvmField
    val privacyPolicyUrl: String = ""
) : Serializable {
    companion object {
        fun fromJson(json: String?): OtherFunctions {
            // A null input skips Gson and returns an instance whose fields are all empty strings.
            if (json is String) {
                return Gson().fromJson(json, OtherFunctions::class.java)
            }
            return OtherFunctions()
        }
    }
}
