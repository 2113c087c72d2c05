/*
 * A single-field body for setting a nickname, serialized by Gson under the key nickname.
 */
package app.api.loaders

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class NicknameRequest(
    @SerializedName("nickname") val nickname: String) {

    fun toJson(): String = Gson().toJson(this)

    override fun toString() = "Request(nickname=$nickname)"
}
