/*
 * Builds the dashboard in one background load by running the course progress, cleared card count
 * and learning hours loaders one after another and combining their results.
 */
package app.api.loaders

import android.content.Context
import helpers.ErrorJson
import org.json.JSONObject

/**
 * ダッシュボードに必要な情報をまとめて取得
 */
class PlayerDashboardLoader(con: Context, private val dayCount: Int) : BaseLoader(con) {

    private val courseProgressLoader = CourseProgressLoader(con)
    private val clearedCardsLoader = ClearedCardCountsLoader(con, dayCount)
    private val learningHoursLoader = LearningHoursLoader(con)

    override fun loadInBackground(): JSONObject? {
        try {
            val json = JSONObject()
            // Each sub-load catches its own errors, so a failed part still fills its key with an
            // ErrorJson result instead of stopping the rest.
            json.put("101", courseProgressLoader.loadCourseProgresses())
            json.put("102", clearedCardsLoader.loadClearedCardCounts())
            json.put("103", learningHoursLoader.loadLearningHours())
            pendingResults[1] = courseProgressLoader.state
            pendingResults[2] = clearedCardsLoader.state
            pendingResults[3] = learningHoursLoader.state
            pendingResults[0] = courseProgressLoader.state

            return json
        } catch (e: Exception) {
            return ErrorJson.errorResult(e)
        }

    }

    private val pendingResults = intArrayOf(-1, -1, -1, -1)

    /**
     * Before the load runs, all entries are -1, so state is -1. Afterwards it is the shared value
     * when the three sub-states match: 5, 5, 5 gives 5, and 5, 5, 7 gives -1.
     */
    override val state: Int get() {
        return if (pendingResults[1] == pendingResults[2] && pendingResults[1] == pendingResults[3]) {
            pendingResults[1]
        } else
            -1
    }
}
