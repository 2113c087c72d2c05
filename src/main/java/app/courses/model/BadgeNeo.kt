package app.courses.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter has a default, so a missing JSON key leaves that field at the value given here.
 */
data class BadgeNeo(
    @SerializedName("id")
    @JvmField
    val id: Int = -1,
    @SerializedName("name")
    @JvmField
    val name: String = "",
    @SerializedName("message")
    @JvmField
    val message: String = "",
    @SerializedName("description")
    @JvmField
    val description: String = "",
    @SerializedName("image_lock_url")
    val imageLockUrl: String = "",
    @SerializedName("image_unlock_url")
    @JvmField
    val imageUnlockUrl: String = "",
    @SerializedName("unlocked_at")
    @JvmField
    val unlockedAt: String = "",
    @SerializedName("since_unlocked")
    @JvmField
    val sinceUnlocked: String = ""
) : Serializable {
    companion object {
        // True only when both lists have the same size and every badge equals the one at the same
        // index.
        fun isSame(a: ArrayList<BadgeNeo>?, b: ArrayList<BadgeNeo>?): Boolean {
            // A missing list on either side counts as not the same.
            return if (a == null || b == null) {
                false
            } else if (a.size != b.size) {
                false
            } else {
                var result = true
                a.forEachIndexed { index, item ->
                    if (item != b[index]) {
                        result = false
                        // This ends only the current lambda call, so later indexes are still
                        // visited, but result never returns to true.
                        return@forEachIndexed
                    }
                }
                // Two empty lists give true.
                result
            }
        }
    }
}
