/*
 * Drives VersionUpdater.check against a fake store page. The local MockWebServer becomes the HTTPS
 * proxy and speaks TLS with a certificate for play.google.com, which the default socket factory is
 * made to trust. Each request other than CONNECT gets a page of `cells` hAyfc/htlgb cells. With 8
 * cells the check gives "v8", and with 7 it gives null. The proxy properties and the default
 * factory are restored in the finally block, so later tests connect directly with the usual trust.
 */
package com.zallerex.android.virustracker

import com.zallerex.android.virustracker.common.VersionUpdater
import javax.net.ssl.HttpsURLConnection
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreVersionTest : AppHarness() {

    /** The store page is served by the local server, reached as the HTTPS proxy for the store's host. */
    @Test
    fun readsTheVersionTextFromTheStorePageOrNullOnFailure() {
        // The certificate names the store's host, so the hostname check on the tunnelled TLS
        // connection passes.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("play.google.com").build()
        // Passing true makes the server act as a tunnelling proxy: it speaks plain HTTP until it
        // sends a response marked UPGRADE_TO_SSL_AT_END, and then switches to TLS.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        // The dispatcher reads cells on each request, so changing it between the two checks
        // changes the next page served.
        var cells = 8
        server.dispatcher = object : Dispatcher() {
            // Each CONNECT gets the upgrade policy, so after the reply the server starts TLS, and
            // the page request then arrives inside the tunnel.
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            override fun dispatch(request: RecordedRequest) = if (request.method == "CONNECT") peek()
                else MockResponse().setBody((1..cells).joinToString("") { """<div class="hAyfc"><span class="htlgb">v$it</span></div>""" })
        }
        // Kept so the finally block can put the JVM-wide default back.
        val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory())
        // These system properties route HTTPS connections through the local server as a CONNECT
        // proxy.
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
        try {
            assertEquals("v8", VersionUpdater.check("com.zallerex.android.virustracker"))
            // With one cell fewer, "v8" is absent and the check must give null.
            cells = 7
            assertNull(VersionUpdater.check("com.zallerex.android.virustracker"))
        } finally {
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
        }
    }
}
