/*
 * Serializes login credentials and device details to JSON through Gson under the snake_case keys
 * from the annotations. equals compares all five fields, and hashCode combines the same fields so
 * equal requests hash equally.
 */
package app.api.loaders

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class LoginRequest {

    @SerializedName("username")
    var userName: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("device_type")
    var deviceType: Int = 0

    @SerializedName("device_id")
    var deviceId: String? = null

    @SerializedName("app_name")
    var appName: String? = null

    fun toJson(): String {
        // A default Gson omits fields that are null from the output.
        return Gson().toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is app.api.loaders.LoginRequest) {
            if (userName == other.userName
                && password == other.password
                && deviceType == other.deviceType
                && deviceId == other.deviceId
                && appName == other.appName) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Null strings contribute 0, so a request with every field unset and deviceType 0 hashes
        // to 0.
        var result = userName.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + deviceType
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + appName.hashCode()
        return result
    }

    override fun toString(): String {
        return "Request(user_name=$userName, password=$password, device_type=$deviceType, device_id=$deviceId, app_name=$appName)"
    }
}
