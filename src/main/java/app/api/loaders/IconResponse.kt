/*
 * Holds the icon_url field of a JSON reply, which Gson fills in through parse; equality, hash and
 * text form depend on iconUrl alone.
 */
package app.api.loaders

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class IconResponse {

    @SerializedName("icon_url")
    var iconUrl: String? = null

    companion object Parser {
        fun parse(json: String): IconResponse {
            return Gson().fromJson(json, app.api.loaders.IconResponse::class.java)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is app.api.loaders.IconResponse) {
            if (iconUrl == other.iconUrl) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // A null iconUrl hashes to 0 through Kotlin's nullable hashCode, and equals treats two
        // null URLs as equal.
        return iconUrl.hashCode()
    }

    override fun toString(): String {
        return "Response(icon_url=$iconUrl)"
    }

}
