// Stand-in for Crashlytics' CrashlyticsPinningInfoProvider, which is not served here: what the app
// reads from it to build a pinned SSL socket factory, the key store and its password.
package com.crashlytics.android.core;

import java.io.InputStream;

public interface CrashlyticsPinningInfoProvider {
    InputStream getKeyStoreStream();

    String getKeyStorePassword();
}
