/*
 * Builds an X509 trust manager that checks server chains against the device's CA store first, and
 * falls back to a single pinned root found in that same store. Three lazy properties share the
 * work. The device-store copy handles client checks and the first server check. The matched root
 * is returned as the accepted issuer and seeds the pinned store. The pinned manager is only built
 * on the first fallback. The init block forces the first two properties to load, so a missing root
 * fails at construction instead of during a handshake.
 */
package app.api.loaders

import app.study.nav.log.LogUtils
import java.security.KeyStore
import java.security.PublicKey
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import javax.security.cert.CertificateException

class CertPinningTrustManager : X509TrustManager {

    /**
     * Copies every alias of the Android system CA store into an empty BKS keystore, then returns
     * the first X509TrustManager that a default-algorithm factory builds from it, or null if there
     * is none. Matching the fixed issuer DN only logs; it filters nothing.
     */
    private val defaultTrustManager: X509TrustManager? by lazy {

        val localTrustStore = KeyStore.getInstance("BKS")
        localTrustStore.load(null)

        val androidTrustStore = KeyStore.getInstance("AndroidCAStore")
        androidTrustStore.load(null)

        val aliases = androidTrustStore.aliases()
        while (aliases.hasMoreElements()) {
            val alias = aliases.nextElement()
            val cert = androidTrustStore.getCertificate(alias) as? X509Certificate
            localTrustStore.setCertificateEntry(alias, cert)
            val dn = cert?.issuerDN?.name ?: ""
            if (dn == "CN=GlobalSign Root CA,OU=Root CA,O=GlobalSign nv-sa,C=BE") {
                LogUtils.log("ExecNeo", "has GlobalSign")
            }
        }

        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
            init(localTrustStore)
            trustManagers.forEach {
                if (it is X509TrustManager) {
                    return@lazy it
                }
            }
        }

        return@lazy null
    }

    /**
     * Returns the first system CA whose issuer DN contains the fixed root name, or null if none
     * matches.
     */
    private val acceptedIssuer: X509Certificate? by lazy {
        val trustStore = KeyStore.getInstance("AndroidCAStore")
        trustStore.load(null)

        val aliases = trustStore.aliases()
        while (aliases.hasMoreElements()) {
            val cert = trustStore.getCertificate(aliases.nextElement()) as X509Certificate
            if (cert.issuerDN.name.contains("CN=GlobalSign Root CA,OU=Root CA,O=GlobalSign nv-sa,C=BE")) {
                LogUtils.log("ExecNeo", "getAcceptedIssues() cert=" + cert.issuerDN)
                return@lazy cert
            }
        }

        return@lazy null
    }

    /**
     * Holds acceptedIssuer alone under one alias, so a chain passes this manager only if it ends
     * at that root.
     */
    private val pinnedTrustManager: X509TrustManager? by lazy {
        val pinnedStore = KeyStore.getInstance(KeyStore.getDefaultType())
        pinnedStore.load(null)
        pinnedStore.setCertificateEntry("pinned-root", acceptedIssuer)

        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
            init(pinnedStore)
            trustManagers.forEach {
                if (it is X509TrustManager) {
                    return@lazy it
                }
            }
        }

        return@lazy null
    }

    /**
     * Reading both properties runs their lazy initializers, and check(false) turns a null result
     * into an IllegalStateException.
     */
    init {
        if (defaultTrustManager !is X509TrustManager) {
            check(false) { "Couldn't initialize" }
        }
        if (acceptedIssuer !is X509Certificate) {
            check(false) { "Couldn't initialize" }
        }
    }

    @Throws(CertificateException::class)
    private fun assertCaName(name: String) {
        if (!name.contains("CA")) {
            throw CertificateException("CA Certificate is invalid.")
        }
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        val manager = defaultTrustManager ?: throw CertificateException("Not initialized.")
        return manager.checkClientTrusted(chain, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        // These throw IllegalArgumentException rather than CertificateException when the chain has
        // one certificate or the key exchange is not ECDHE_RSA.
        require(chain.size > 1) { "there is no intermediate certificate." }
        require(authType == "ECDHE_RSA") { "auth type is invalid" }
        try {
            val manager = defaultTrustManager ?: throw CertificateException("Not initialized.")
            manager.checkServerTrusted(chain, authType)
        } catch (e: Exception) {
            // Any exception from the system check leads here, not only CertificateException. The
            // pinned check must pass before the leaf subject is tested.
            e.printStackTrace()
            // Fall back to validating the chain against the pinned root certificate
            val pinned = pinnedTrustManager ?: throw CertificateException("Not initialized.")
            pinned.checkServerTrusted(chain, authType)

            // The match is a literal substring test, so CN=*.server.example passes but
            // CN=api.server.example does not.
            val siteDomain = chain.first().subjectDN.name
            if (!siteDomain.contains("*.server.example")) {
                throw CertificateException("Server Certificate is invalid.")
            }
        }
    }

    @Throws(CertificateException::class)
    override fun getAcceptedIssuers(): Array<X509Certificate> {
        // init guarantees the value is non-null, so this returns exactly the pinned root.
        return arrayOf(acceptedIssuer!!)
    }

    @Throws(Exception::class)
    private fun verifyChain(cert: X509Certificate, publicKey: PublicKey) {
        cert.verify(publicKey)

        val now = Date()
        val start = cert.notBefore
        val end = cert.notAfter
        if (now.after(end) || now.before(start)) {
            throw CertificateException("checkChain is failed.")
        }

        LogUtils.log("G3X509TM", "cert is=" + cert.issuerDN)
        LogUtils.log("G3X509TM", "cert su=" + cert.subjectDN)
        LogUtils.log("G3X509TM", "start=$start, end=$end")
    }
}
