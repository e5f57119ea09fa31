/*
 * Builds a PKCS12 key store that holds a new EC key pair with a self-signed certificate, registers
 * it with the authentication manager, and checks that an SSL identity replaces the default HTTPS
 * socket factory only while the given work runs. Plain HTTP addresses and user identities leave
 * the default factory in place, and an identity whose store is unknown throws
 * GeneralSecurityException while leaving the default as it was. A second test checks that SSL
 * settings saved with both stores cleared replace the earlier settings in the same config.
 */
package com.talnoro.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.security.utils.X509CertificateGenerator;

import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SSLUtilsTest {

    /**
     * The key store file is written here, so each test run starts without one.
     */
    @TempDir
    Path dir;

    @Test
    void anSslIdentityIsInForceOnlyWhileItsWorkRuns() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keyPair = generator.generateKeyPair();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream initialises an empty key store, which has to happen before
        // entries can be set.
        keyStore.load(null, null);
        // The key entry and the file share the password pw; the identity store registered below
        // opens the file with it.
        keyStore.setKeyEntry("client", keyPair.getPrivate(), "pw".toCharArray(),
                new Certificate[] { new X509CertificateGenerator().generateSelfSignedCertificate(keyPair, "CN=client", 1) });
        Path file = dir.resolve("client.p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            keyStore.store(out, "pw".toCharArray());
        }
        // The store is registered under the name ssl-test-store, which the identity below refers
        // to.
        AuthenticationManager.getInstance().addIdentityStore(new IdentityStoreResource("ssl-test-store", file.toString(), "client.p12", "pw"));

        // The identity names the key alias client and the store registered above.
        IdentityResource identity = IdentityResource.forSsl("client", "ssl-test-store");
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();

        // A one-element array lets the lambda record the factory that is in force while the work
        // runs.
        SSLSocketFactory[] during = new SSLSocketFactory[1];
        SSLUtils.runUsingIdentityForUrl(new URL("https://example.invalid/a.xsd"), () -> identity,
                () -> during[0] = HttpsURLConnection.getDefaultSSLSocketFactory());
        // A different factory is in force during the work, and the original is back once it
        // returns.
        assertNotSame(before, during[0]);
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());

        // plain HTTP, and identities of other types, leave the defaults alone
        SSLUtils.runSSL(new URL("http://example.invalid/a.xsd"), () -> identity,
                () -> assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory()));
        // A user name and password identity is not an SSL identity, so the default factory stays.
        SSLUtils.runSSL(new URL("https://example.invalid/a.xsd"), () -> IdentityResource.forUser("u", new IdentityResource.UserSettings("u", "p")),
                () -> assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory()));

        // an identity whose store is unknown fails instead of running without it
        assertThrows(GeneralSecurityException.class, () -> SSLUtils.runSSL(new URL("https://example.invalid/a.xsd"),
                () -> IdentityResource.forSsl("lost", "no-such-store"), () -> { }));
        // The failed attempt also leaves the default factory in place.
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    void storesClearedToNoneAreSavedOverEarlierOnes() {
        Config config = new SimpleXMLConfig("ssl");
        new SslSettings(true, "trusted", "client").saveState(config);
        // Saving again with both stores null must overwrite trusted and client instead of keeping
        // them.
        new SslSettings(true, null, null).saveState(config);

        // Reading back from the config gives settings equal to the last ones saved.
        assertEquals(new SslSettings(true, null, null), SslSettings.fromConfig(config));
    }
}
