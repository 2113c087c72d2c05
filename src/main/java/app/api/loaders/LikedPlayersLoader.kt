/*
 * Loads the players who liked an action, optionally after sinceId, and returns the parsed JSON or
 * the error JSON built from any exception.
 */
package app.api.loaders

import android.content.Context
import app.prefs.getPlayerId
import org.json.JSONObject

/**
 * 갱신된 정보에 해당한 loader로써
 */
class LikedPlayersLoader(context: Context, private val actionId: Int,
                         private val sinceId: Int) : BaseLoader(context) {
    /**
     * Rebuilt on every read, so the next request uses the player id currently in preferences.
     */
    private val likedPlayersUrl: String
        get() = baseUrl + "api/v1/players/" + preferences.getPlayerId() + "/actions/" +
                actionId + "/liked_players/"

    override fun loadInBackground() = try {
            val params = when { sinceId > -1 -> HashMap<String, String>().apply {
                    this["since_id"] = sinceId.toString()

                }else -> null
            }
            val json = requestWithParams(likedPlayersUrl, params)
            JSONObject(json)

        }catch (e: Exception) {
            e.errorToJson()
        }
}
