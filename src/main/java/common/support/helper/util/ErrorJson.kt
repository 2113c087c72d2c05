package common.support.helper.util

import org.json.JSONObject

object ErrorJson {
    /** Same error JSON as helpers.ErrorJson.errorResult. */
    fun errorJson(e: Exception): JSONObject = helpers.ErrorJson.errorResult(e)
}
