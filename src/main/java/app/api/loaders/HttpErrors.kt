package app.api.loaders

import android.content.Context

/** The name some screens use for app.config.error.ConnectionFailedException. */
class HttpErrors {
    class ConnectionFailedException(context: Context?, requestCode: Int) :
        app.config.error.ConnectionFailedException(context, requestCode)
}
