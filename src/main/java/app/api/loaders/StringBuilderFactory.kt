package app.api.loaders

import org.json.JSONObject

object StringBuilderFactory {
    /** Appends the id and the suffix: (".../cards/", 9, "/end/") gives ".../cards/9/end/". */
    fun buildPath(sb: StringBuilder, id: Int, suffix: String): String =
        sb.append(id).append(suffix).toString()
}

// The tasks' and loaders' names for helpers.ErrorJson.errorResult.
fun Exception.toJSONObject(): JSONObject = helpers.ErrorJson.errorResult(this)

fun Exception.errorJson(): JSONObject = helpers.ErrorJson.errorResult(this)

fun Exception.errorToJson(): JSONObject = helpers.ErrorJson.errorResult(this)
