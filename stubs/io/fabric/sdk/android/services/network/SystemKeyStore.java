// Stand-in for Fabric's SystemKeyStore, which is not served here: the key store loaded from the
// stream and password the app passes, holding the certificates a PinningTrustManager trusts.
package io.fabric.sdk.android.services.network;

import java.io.InputStream;
import java.security.KeyStore;

public class SystemKeyStore {
    final KeyStore trustStore;

    public SystemKeyStore(InputStream keyStoreStream, String keyStorePassword) {
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(keyStoreStream, keyStorePassword.toCharArray());
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the key store", e);
        }
    }
}
