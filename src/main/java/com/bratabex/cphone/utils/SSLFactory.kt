/*
 * Builds a TLS context that trusts only the certificates in one asset. The constructor loads every
 * certificate in the file into an empty in-memory key store, builds the default trust manager over
 * that store, and initialises the TLS context with that manager. trustManager and the socket
 * factory are meant to be given to an HTTP client together.
 */
package com.bratabex.cphone.utils

import android.content.Context
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS that trusts the servers' certificates the app carries in its assets (PEM, one or more).
 * The certificates are read when it is built, so a missing or broken asset fails here.
 */
class SSLFactory(context: Context) {
    val trustManager: X509TrustManager
    private val sslContext: SSLContext

    init {
        // load(null, null) creates an empty store. The platform's root certificates are never
        // added to it.
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        // Each certificate gets its own alias, server0, server1 and so on, so a file with three
        // PEM blocks yields three trusted entries.
        context.assets.open(CERT_ASSET).use { CertificateFactory.getInstance("X.509").generateCertificates(it) }
            .forEachIndexed { i, cert -> keyStore.setCertificateEntry("server$i", cert) }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        // first() throws if the factory offers no X509 manager.
        trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
    }

    /**
     * Every socket from this factory checks servers with the same trustManager.
     */
    fun getAssertSocketFactory(): SSLSocketFactory = sslContext.socketFactory

    companion object {
        const val CERT_ASSET = "cert/server.crt"
    }
}
