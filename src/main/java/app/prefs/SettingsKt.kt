/*
 * Typed getters and setters over SharedPreferences keys for the account (player id, API token,
 * user name, login id, admin email) and for help, FAQ, website, terms, privacy and icon URLs. A
 * getter returns a default when its key is absent: -1 for the player id and an empty string for
 * text. Setters go through edit().apply(), so the in-memory value changes at once and the disk
 * write follows asynchronously. The tail adds plain functions that take the preferences as an
 * argument and delegate to the extensions.
 */
@file:JvmName("SettingsKt")

package app.prefs

import android.content.SharedPreferences

fun SharedPreferences.getAdminEmail(): String
{
    return this.getString("admin_email", "")!!
}

fun SharedPreferences.getApiToken(): String
{
    return this.getString("api_token", "")!!
}

fun SharedPreferences.getPlayerId(): Int
{
    // -1 means no player is stored; both cookie writers send it as is in gooc_user_id.
    return this.getInt("player_id", -1)
}

fun SharedPreferences.getUserName(): String
{
    return this.getString("user_name", "")!!
}

fun SharedPreferences.setAdminEmail(value: String)
{
    this.edit().putString("admin_email", value).apply()
}

fun SharedPreferences.setAdminEmailSubject(value: String)
{
    this.edit().putString("admin_email_subject", value).apply()
}

/**
 * Passing null removes the key, so a later getApiToken returns the empty default rather than null
 * and the !! does not throw.
 */
fun SharedPreferences.setApiToken(value: String?)
{
    this.edit().putString("api_token", value).apply()
}

fun SharedPreferences.setPlayerId(value: Int)
{
    this.edit().putInt("player_id", value).apply()
}

fun SharedPreferences.setUserName(value: String?)
{
    this.edit().putString("user_name", value).apply()
}

fun SharedPreferences.getHelpUrl(): String
{
    return this.getString("help_url", "")!!
}

fun SharedPreferences.setHelpUrl(value: String)
{
    this.edit().putString("help_url", value).apply()
}

fun SharedPreferences.setFaqUrl(value: String)
{
    this.edit().putString("faq_url", value).apply()
}

fun SharedPreferences.getWebsiteUrl(): String
{
    return this.getString("website_url", "")!!
}

fun SharedPreferences.setWebsiteUrl(value: String)
{
    this.edit().putString("website_url", value).apply()
}

fun SharedPreferences.getTermsUrl(): String
{
    return this.getString("terms_url", "")!!
}

fun SharedPreferences.setTermsUrl(value: String)
{
    this.edit().putString("terms_url", value).apply()
}

fun SharedPreferences.getPrivacyPolicyUrl(): String
{
    return this.getString("privacy_policy_url", "")!!
}

fun SharedPreferences.setPrivacyPolicyUrl(value: String)
{
    this.edit().putString("privacy_policy_url", value).apply()
}

fun SharedPreferences.getIconUrl(): String
{
    return this.getString("icon_url", "")!!
}

fun SharedPreferences.setIconUrl(value: String?)
{
    this.edit().putString("icon_url", value).apply()
}

fun SharedPreferences.getLoginId(): String
{
    return this.getString("login_id", "")!!
}

// Kotlin also calls these with the preferences as the argument, e.g. getPlayerId(prefs). Java
// keeps the names above (SettingsKt.getPlayerId(prefs)).
@JvmName("adminEmailOf") fun getAdminEmail(prefs: SharedPreferences) = prefs.getAdminEmail()
@JvmName("apiTokenOf") fun getApiToken(prefs: SharedPreferences) = prefs.getApiToken()
@JvmName("playerIdOf") fun getPlayerId(prefs: SharedPreferences) = prefs.getPlayerId()
@JvmName("helpUrlOf") fun getHelpUrl(prefs: SharedPreferences) = prefs.getHelpUrl()
@JvmName("websiteUrlOf") fun getWebsiteUrl(prefs: SharedPreferences) = prefs.getWebsiteUrl()
@JvmName("termsUrlOf") fun getTermsUrl(prefs: SharedPreferences) = prefs.getTermsUrl()
@JvmName("privacyPolicyUrlOf") fun getPrivacyPolicyUrl(prefs: SharedPreferences) = prefs.getPrivacyPolicyUrl()
@JvmName("iconUrlOf") fun getIconUrl(prefs: SharedPreferences) = prefs.getIconUrl()
@JvmName("loginIdOf") fun getLoginId(prefs: SharedPreferences) = prefs.getLoginId()
/**
 * Named with To rather than Of; it writes through the setter extension, so the change is applied
 * asynchronously.
 */
@JvmName("adminEmailSubjectTo") fun setAdminEmailSubject(prefs: SharedPreferences, value: String) = prefs.setAdminEmailSubject(value)
