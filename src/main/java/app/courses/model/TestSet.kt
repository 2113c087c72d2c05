package app.courses.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, so Gson can use the no-arg constructor and keys missing from the
 * JSON keep these values.
 */
data class TestSet(
    @SerializedName("test_desc")
    var test_desc: String? = null,
    @SerializedName("limit_time")
    var limit_time: Int = 0,
    @SerializedName("scoring_type")
    var scoring_type: Int = 0,
    @SerializedName("scoring_type_name")
    var scoring_type_name: String? = null,
    @SerializedName("max_answer")
    var max_answer: Int = 0,
    @SerializedName("clear_line")
    var clear_line: String? = null,
    @SerializedName("answer_status")
    var answer_status: String? = null,
    @SerializedName("can_answer")
    var can_answer: Boolean = false,
    @SerializedName("answer_count")
    var answer_count: Int = 0
) : Serializable {
    companion object {
        fun fromJson(json: String): TestSet {
            // Malformed JSON makes Gson throw rather than return a default instance.
            return Gson().fromJson(json, TestSet::class.java)
        }
    }
}
