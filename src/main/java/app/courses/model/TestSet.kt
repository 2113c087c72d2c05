/*
 * Carries a test's settings and answer state, parsed from JSON by Gson, with each snake_case key
 * mapped through SerializedName; the fields are var, so callers can change them after parsing.
 */
package app.courses.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TestSet(
    @SerializedName("test_desc")
    @JvmField
    var testDesc: String? = null,
    @SerializedName("limit_time")
    @JvmField
    var limitTime: Long = 0,
    @SerializedName("scoring_type")
    @JvmField
    var scoringType: Int = 0,
    @SerializedName("scoring_type_name")
    var scoringTypeName: String? = null,
    @SerializedName("max_answer")
    var maxAnswer: Int = 0,
    @SerializedName("clear_line")
    var clearLine: String? = null,
    @SerializedName("answer_status")
    @JvmField
    var answerStatus: String? = null,
    @SerializedName("can_answer")
    @JvmField
    var canAnswer: Boolean = false,
    @SerializedName("answer_count")
    @JvmField
    var answerCount: Int = 0
) : Serializable {
    companion object {
        /**
         * Unlike the fromJson of the other models, this takes a non-null string and has no default
         * fallback.
         */
        fun fromJson(json: String): TestSet {
            return Gson().fromJson(json, TestSet::class.java)
        }
    }
}
