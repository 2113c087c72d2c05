/*
 * Passes a loaded page's JSON and position on to the clip view's handleResult.
 */
package app.mypage.badge

import org.json.JSONObject

class JsonItemBinder(private val owner: NextPageLoader) : Function2<JSONObject?, Int, Unit> {
    override fun invoke(json: JSONObject?, position: Int) {
        owner.owner.handleResult(json, position)
    }
}
