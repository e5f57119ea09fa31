package com.talnoro.wsSecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.security.utils.X509CertificateGenerator;
import com.talnoro.wsSecurity.action.EncryptBodyAction;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.SignBodyAction;
import com.talnoro.wsSecurity.action.TimeStampTokenAction;
import com.talnoro.wsSecurity.action.UserNameTokenAction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSPasswordCallback;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * Security actions applied to a SOAP envelope with a key store made here, then checked and
 * decrypted as a receiver does.
 */
class WSSecurityActionsTest {

    private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<soapenv:Header/><soapenv:Body><q:order xmlns:q='urn:q'><q:card>4111</q:card></q:order></soapenv:Body></soapenv:Envelope>";
    private static final String PASSWORD = "secret";
    private static final CallbackHandler PASSWORDS = (Callback[] callbacks) -> {
        for (Callback c : callbacks) {
            ((WSPasswordCallback) c).setPassword(PASSWORD);
        }
    };

    @TempDir
    Path dir;
    private SecurityInfo store;

    @BeforeEach
    void makeKeyStore() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Certificate cert = new X509CertificateGenerator().generateSelfSignedCertificate(pair, "CN=tester", 1);
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(null, null);
        ks.setKeyEntry("me", pair.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert });
        File file = dir.resolve("store.jks").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            ks.store(out, PASSWORD.toCharArray());
        }
        store = new SecurityInfo("store", file, KeyStoreType.JKS, PASSWORD);
    }

    private static Document envelope() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ENVELOPE.getBytes(StandardCharsets.UTF_8)));
    }

    private static SignBodyAction sign() {
        SignBodyAction sign = new SignBodyAction();
        sign.setName("sign");
        sign.setKeyStoreName("store");
        sign.setCertificateAlias("me");
        sign.setPassword(PASSWORD);
        sign.setSignBody(true);
        return sign;
    }

    private WSSecurityActionProcessor apply(Document doc, SecurityAction... actions) throws Exception {
        WSSecurityActionProcessor processor = new WSSecurityActionProcessor(url -> url, doc);
        processor.applyActionList(actions, new SecurityInfo[] { store });
        return processor;
    }

    @Test
    void tokensSignatureAndEncryptionAreAppliedAndUndoneByTheReceiver() throws Exception {
        UserNameTokenAction user = new UserNameTokenAction();
        user.setName("user");
        user.setUsername("alice");
        user.setPassword(PASSWORD);
        TimeStampTokenAction timestamp = new TimeStampTokenAction();
        timestamp.setName("ts");
        timestamp.setTtl(300);
        EncryptBodyAction encrypt = new EncryptBodyAction();
        encrypt.setName("encrypt");
        encrypt.setKeyStoreName("store");
        encrypt.setCertificateAlias("me");
        encrypt.setEncryptBody(true);

        Document doc = envelope();
        apply(doc, user, timestamp, sign(), encrypt);

        assertEquals(1, doc.getElementsByTagNameNS("*", "UsernameToken").getLength());
        assertEquals(1, doc.getElementsByTagNameNS("*", "Timestamp").getLength());
        assertEquals(1, doc.getElementsByTagNameNS("*", "Signature").getLength());
        assertEquals(0, doc.getElementsByTagNameNS("urn:q", "card").getLength());

        Crypto crypto = KeyStoreUtil.getMerlin(store, null);
        new WSSecurityActionProcessor(url -> url, doc).validateAndDecrypt(null, PASSWORDS, crypto, crypto);
        assertEquals("4111", doc.getElementsByTagNameNS("urn:q", "card").item(0).getTextContent());
    }

    @Test
    void aChangedSignedBodyFailsValidation() throws Exception {
        Document doc = envelope();
        apply(doc, sign());
        doc.getElementsByTagNameNS("urn:q", "card").item(0).setTextContent("5500");

        Crypto crypto = KeyStoreUtil.getMerlin(store, null);
        assertThrows(WSSecurityException.class,
                () -> new WSSecurityActionProcessor(url -> url, doc).validateAndDecrypt(null, PASSWORDS, null, crypto));
    }

    @Test
    void anActionNamingAnUnknownKeyStoreFails() throws Exception {
        SignBodyAction sign = sign();
        sign.setKeyStoreName("other");
        assertThrows(WSSecurityException.class, () -> apply(envelope(), sign));
    }
}
