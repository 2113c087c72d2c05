package helpers

import org.json.JSONObject

object ErrorJson {
    /**
     * The result a task or loader returns instead of throwing: {"error":true,"message":"<e>"},
     * e.g. {"error":true,"message":"java.net.SocketTimeoutException: timeout"}. The status code is
     * read separately from the task or loader.
     */
    fun errorResult(e: Exception): JSONObject =
        JSONObject().put("error", true).put("message", e.toString())
}
