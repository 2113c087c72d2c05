/*
 * Holds the three fields of a change-password call and serializes them with Gson, using the
 * snake_case keys from the SerializedName annotations as JSON names.
 */
package app.api.loaders

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("password") val password: String,
    @SerializedName("confirm") val confirm: String) {

    fun toJson(): String = Gson().toJson(this)

    override fun toString() =
        "Request(current_password=$currentPassword, password=$password, confirm=$confirm)"
}
