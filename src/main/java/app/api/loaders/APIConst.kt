package app.api.loaders

object APIConst {
    /** The API base URL, ServerConfig.apiUrl (ends with "/"). */
    val API_BASE_URL: String get() = ServerConfig.apiUrl
}
