package app.courses.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Option(
    @SerializedName("id")
    @JvmField
    val id: Int = -1,
    @SerializedName("text")
    val text: String = "",
    @SerializedName("is_correct")
    val isCorrect: Boolean = false
) : Serializable {
    companion object {
        fun fromJson(json: String?): Option {
            // A null input skips Gson and gives the default Option, with id -1 and isCorrect
            // false.
            if (json is String) {
                return Gson().fromJson(json, Option::class.java)
            }
            return Option()
        }
    }
}
