/*
 * Writes a JKS and a PKCS12 key store to a temporary directory, each holding a new RSA key with a
 * self-signed certificate. It then checks that identity store resources registered with an
 * authentication manager open these files. The manager is expected to return the stores in the
 * order they were added and to find them by id. A wrong password or a missing file should give a
 * null key store rather than an exception.
 */
package com.talnoro.identity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.security.utils.X509CertificateGenerator;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdentityStoreTest {

    /**
     * JUnit gives each test its own empty directory here.
     */
    @TempDir
    Path dir;

    private File writeKeyStore(String type, String fileName, String password) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X509Certificate certificate = new X509CertificateGenerator().generateSelfSignedCertificate(keyPair, "CN=client, O=Test", 30);
        // verify and checkValidity throw if the certificate is not signed by this key or is not
        // valid now, so a faulty generator fails here rather than in the later assertions.
        certificate.verify(keyPair.getPublic());
        certificate.checkValidity();

        KeyStore keyStore = KeyStore.getInstance(type);
        // Loading from null creates an empty store that can be filled and then written out.
        keyStore.load(null, null);
        // The private key uses the same password as the store file, and the test later reads the
        // key back with getPassword.
        keyStore.setKeyEntry("client", keyPair.getPrivate(), password.toCharArray(), new Certificate[] { certificate });
        // The same certificate is also stored under a second alias as a certificate entry.
        keyStore.setCertificateEntry("server", certificate);
        File file = dir.resolve(fileName).toFile();
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            keyStore.store(out, password.toCharArray());
        }
        return file;
    }

    @Test
    void identityStoresAreReadFromTheirKeyStoreFiles() throws Exception {
        File jks = writeKeyStore("JKS", "client.jks", "changeit");
        File p12 = writeKeyStore("PKCS12", "client.p12", "secret");

        AuthenticationManager manager = new AuthenticationManager(new X509CertificateGenerator());
        // The arguments are the id, the real file path, a path written with a project tag, and the
        // store password.
        manager.addIdentityStore(new IdentityStoreResource("jks", jks.getPath(), "%%PROJECT/ROOT_DIRECTORY%%/client.jks", "changeit"));
        manager.addIdentityStore(new IdentityStoreResource("p12", p12.getPath(), "%%PROJECT/ROOT_DIRECTORY%%/client.p12", "secret"));

        Iterator<IdentityStoreResource> stores = manager.getIdentityStores();
        for (String expected : new String[] { "jks", "p12" }) {
            IdentityStoreResource store = stores.next();
            assertEquals(expected, store.getId());
            KeyStore keyStore = store.getKeyStore();
            assertNotNull(keyStore);
            assertTrue(keyStore.isKeyEntry("client"));
            assertTrue(keyStore.isCertificateEntry("server"));
            // Reading the key back with the password held by the resource shows that the resource
            // kept the store's password.
            assertNotNull(keyStore.getKey("client", store.getPassword().toCharArray()));
        }
        assertFalse(stores.hasNext());
        // getName is expected to give the real file path, not the tagged one.
        assertEquals(p12.getPath(), manager.getIdentityStore("p12").getName());
        assertNull(manager.getIdentityStore("missing"));
    }

    @Test
    void aStoreWithTheWrongPasswordOrNoFileGivesNoKeyStore() throws Exception {
        File jks = writeKeyStore("JKS", "client.jks", "changeit");
        // With the wrong password, getKeyStore returns null instead of throwing.
        assertNull(new IdentityStoreResource("bad", jks.getPath(), jks.getPath(), "wrong").getKeyStore());
        assertNull(new IdentityStoreResource("none", dir.resolve("none.jks").toString(), "none.jks", "changeit").getKeyStore());
    }
}
