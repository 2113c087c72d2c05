/*
 * Reads cards of a section for the stored player from the v2 API. With cardId -1 it fetches the
 * section's list, wraps it under "cards" and saves the client's cookies for the API base URL in
 * the default preferences. Otherwise it fetches the single card. Failures in either path return
 * ErrorJson.errorJson's result.
 */
package app.api.loaders

import android.content.Context
import android.preference.PreferenceManager
import app.prefs.getPlayerId
import common.support.helper.util.ErrorJson
import org.json.JSONArray
import org.json.JSONObject

class CardsLoader(con: Context, private val sectionId: Int, private val cardId: Int) : BaseLoader(con) {
    private fun buildSectionUrl() = baseUrl+"api/v2/players/${getPlayerId(preferences)}/sections/$sectionId/cards/"
    private fun buildCardUrl() = baseUrl+"api/v2/players/${getPlayerId(preferences)}/sections/$sectionId/cards/$cardId/"
    override fun loadInBackground(): JSONObject? {
        if (cardId == -1) {
            try {
                val response = sendApiRequestAtGET(buildSectionUrl(),null)
                // Only cookies the jar would send to the API base URL are read, from the same
                // client chosen by isV4x.
                val cookies: List<okhttp3.Cookie> = (if (client.isV4x) client.unsafeClient else client.defaultClient).cookieJar().loadForRequest(okhttp3.HttpUrl.get(APIConst.API_BASE_URL))
                val cookieArray = JSONArray()
                for (cookie in cookies) {
                    val s2 = cookie.toString()
                    cookieArray.put(s2)
                }
                // Each cookie's toString form is one string entry, so two cookies give a
                // two-element JSON array text.
                val s = cookieArray.toString()
                // keep the session cookies in the default preferences
                PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit().putString("mov_cookie",s).apply()
                // The response must be a JSON array; an object or empty body throws into the catch
                // after the cookies are already stored.
                return JSONObject().put("cards",JSONArray(response))
            } catch (e: Exception) { return ErrorJson.errorJson(e) }
        } else {
            try {
                val response = sendApiRequestAtGET(buildCardUrl(),null)
                return JSONObject(response)
            } catch (e: Exception) { return ErrorJson.errorJson(e) }
        }
    }
}
