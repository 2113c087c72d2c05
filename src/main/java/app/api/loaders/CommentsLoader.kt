/*
 * Loads the players who liked one comment on an action, optionally paged by sinceId, and returns
 * the parsed JSON or an error object.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import org.json.JSONObject

/**
 * 댓글에 해당한 loader
 */
class CommentsLoader(context: Context, private val actionId: Int,
        private val commentId: Int,
        private val sinceId: Int) : BaseLoader(context) {

    private fun getCommentsUrl() = baseUrl + "api/v1/players/" + preferences.getPlayerId() +
                "/actions/" + actionId + "/comments/" + commentId + "/liked_players/"
    
    override fun loadInBackground(): JSONObject? {
        try {
            // A sinceId of -1 or less sends no parameters; for example, 5 sends since_id=5.
            val params = when { sinceId > -1 -> HashMap<String, String>().apply {
                    this["since_id"] = sinceId.toString()
                }

                else -> null
            }
            val json = requestWithParams(getCommentsUrl(), params)
            return JSONObject(json)

        } catch (e: Exception) {
            // Any failure, including a body that is not JSON, comes back as the errorToJson object
            // instead of being thrown.
            return e.errorToJson()
        }
    }

}
