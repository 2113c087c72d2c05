// Stand-in for Fabric's PinningTrustManager, which is not served here: it trusts only server
// certificate chains that lead to a certificate in the given SystemKeyStore.
package io.fabric.sdk.android.services.network;

import com.crashlytics.android.core.CrashlyticsPinningInfoProvider;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinningTrustManager implements X509TrustManager {
    private final X509TrustManager trustManager;

    /**
     * The pinning info provider is ignored in this stub, so a server chain is trusted on the key
     * store alone. Fabric's PinningTrustManager also requires a public key in the chain to match
     * one of the provider's pins.
     */
    public PinningTrustManager(SystemKeyStore keyStore, CrashlyticsPinningInfoProvider pinningInfoProvider) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore.trustStore);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X509 trust manager for the key store");
            }
            trustManager = found;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not use the key store", e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
