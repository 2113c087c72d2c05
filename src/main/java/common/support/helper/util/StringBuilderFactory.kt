package common.support.helper.util

import org.json.JSONObject

object StringBuilderFactory {
    /** Same error JSON as helpers.StringBuilderFactory.errorResult. */
    fun errorJson(e: Exception): JSONObject = helpers.StringBuilderFactory.errorResult(e)
}
