/*
 * Checks how RelaxedX509TrustManager judges a server's certificate chain. A certificate held in
 * the trust store named by the javax.net.ssl system properties is accepted and listed among the
 * accepted issuers. An unknown certificate is refused when no dialog can be shown. The certificate
 * comes from peer.pem, a resource beside the test class.
 */
package jet.net2.www.http;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RelaxedX509TrustManagerTest {

    @TempDir
    Path dir;

    private static X509Certificate peer() throws Exception {
        try (InputStream in = RelaxedX509TrustManagerTest.class.getResourceAsStream("peer.pem")) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /**
     * The trust store properties are process-wide, so they are cleared after each test to keep one
     * test's store from reaching the next.
     */
    @AfterEach
    void clearTrustStore() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    void certificateSavedInTheTrustStoreIsTrustedWithoutAsking() throws Exception {
        X509Certificate cert = peer();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        ks.setCertificateEntry("peer", cert);
        // The keystore is written to a temporary file, and the properties pointing at it are set
        // before the manager is created.
        Path store = dir.resolve("trust.p12");
        try (FileOutputStream out = new FileOutputStream(store.toFile())) {
            ks.store(out, "mirevo".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "mirevo");

        RelaxedX509TrustManager tm = new RelaxedX509TrustManager();
        assertTrue(tm.isServerTrusted(new X509Certificate[] { cert }));
        assertTrue(Arrays.asList(tm.getAcceptedIssuers()).contains(cert));
    }

    @Test
    void unknownCertificateIsRefusedWhenNoOneCanBeAsked() throws Exception {
        // AWT settles headless mode once, so if this JVM already has a display the test is skipped
        // rather than failed.
        System.setProperty("java.awt.headless", "true");
        assumeTrue(GraphicsEnvironment.isHeadless(), "a display is already open in this JVM");
        RelaxedX509TrustManager tm = new RelaxedX509TrustManager();
        assertFalse(tm.isServerTrusted(new X509Certificate[] { peer() }));
        // An empty chain is refused as well.
        assertFalse(tm.isServerTrusted(new X509Certificate[0]));
    }
}
