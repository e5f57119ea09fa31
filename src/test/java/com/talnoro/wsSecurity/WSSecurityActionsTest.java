/*
 * Applies WS-Security actions to a small SOAP envelope: username token, timestamp, body signature,
 * body encryption and a SAML assertion. Results are checked by inspecting the XML and by
 * validating and decrypting it as a receiver would. Before each test a fresh JKS key store is
 * written to a temporary directory, holding one RSA key pair and a self-signed certificate under
 * alias "me". That store is registered as "store", the name the actions look it up by. Some
 * actions are built directly, and others are read from a config in the editor's saved layout,
 * which tests that reading too.
 */
package com.talnoro.wsSecurity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityExtension;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.SAMLAssertionTokenModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.SignatureTokenModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.TokenModel;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.UserTokenModel;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.security.utils.X509CertificateGenerator;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.wsSecurity.action.EncryptBodyAction;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.SignBodyAction;
import com.talnoro.wsSecurity.action.TimeStampTokenAction;
import com.talnoro.wsSecurity.action.UserNameTokenAction;
import com.talnoro.wsSecurity.action.saml.Assertion;
import com.talnoro.wsSecurity.action.saml.Attribute;
import com.talnoro.wsSecurity.action.saml.AttributeStatement;
import com.talnoro.wsSecurity.action.saml.NameIdentifier;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.wss4j.common.WSS4JConstants;
import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSPasswordCallback;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.util.UsernameTokenUtil;
import org.apache.xml.security.signature.XMLSignature;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Security actions applied to a SOAP envelope with a key store made here, then checked and
 * decrypted as a receiver does.
 */
class WSSecurityActionsTest {

    /**
     * The body holds one namespaced element whose text the encryption test expects to vanish and
     * then come back after decryption.
     */
    private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'>"
            + "<soapenv:Header/><soapenv:Body><q:order xmlns:q='urn:q'><q:card>4111</q:card></q:order></soapenv:Body></soapenv:Envelope>";
    private static final String PASSWORD = "secret";
    /**
     * Answers every password request from WSS4J with the single password shared by the key, the
     * store and the username token; each callback is cast to WSPasswordCallback.
     */
    private static final CallbackHandler PASSWORDS = (Callback[] callbacks) -> {
        for (Callback c : callbacks) {
            ((WSPasswordCallback) c).setPassword(PASSWORD);
        }
    };

    /**
     * JUnit makes a new temporary directory for each test and removes it afterwards.
     */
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
        // Loading with a null stream makes an empty store, which must happen before any entry is
        // added.
        ks.load(null, null);
        // The key password equals the store password, matching what the sign action and the
        // PASSWORDS handler supply.
        ks.setKeyEntry("me", pair.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert });
        File file = dir.resolve("store.jks").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            ks.store(out, PASSWORD.toCharArray());
        }
        // "store" is the name that the actions pass to setKeyStoreName.
        store = new SecurityInfo("store", file, KeyStoreType.JKS, PASSWORD);
    }

    private static Document envelope() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS lookups the tests use and
        // for the signature and encryption steps.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(ENVELOPE.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Signs the body with the private key under alias "me" in the store named "store".
     */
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
        // The function passes each URL through unchanged, and only the one store given here can be
        // named by the actions.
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
        // Encrypts for the certificate under the same alias, so the private key in the same store
        // can decrypt.
        encrypt.setEncryptBody(true);

        Document doc = envelope();
        // Runs user token, timestamp, signature and encryption in that order on the same document.
        apply(doc, user, timestamp, sign(), encrypt);

        assertEquals(1, doc.getElementsByTagNameNS("*", "UsernameToken").getLength());
        assertEquals(1, doc.getElementsByTagNameNS("*", "Timestamp").getLength());
        assertEquals(1, doc.getElementsByTagNameNS("*", "Signature").getLength());
        // After encryption the card element no longer appears under its namespace.
        assertEquals(0, doc.getElementsByTagNameNS("urn:q", "card").getLength());

        // One WSS4J Crypto over the store serves both crypto arguments here.
        Crypto crypto = KeyStoreUtil.getMerlin(store, null);
        new WSSecurityActionProcessor(url -> url, doc).validateAndDecrypt(null, PASSWORDS, crypto, crypto);
        // Validation decrypts in place, so the original card text is back in the same document.
        assertEquals("4111", doc.getElementsByTagNameNS("urn:q", "card").item(0).getTextContent());
    }

    /** The actions of a config in the layout that the WS-Security editor saves. */
    private static SecurityAction[] actions(Object... typesAndModels) {
        // For each pair, builds an action config with a "type" value and one child holding the
        // saved model, all under a single root config.
        Config config = new SimpleXMLConfig();
        // Reads arguments as type and model pairs; with an odd count, the last read goes past the
        // end of the array.
        for (int i = 0; i < typesAndModels.length; i += 2) {
            Config action = new SimpleXMLConfig();
            action.set("type", (String) typesAndModels[i]);
            Config model = new SimpleXMLConfig();
            ((TokenModel) typesAndModels[i + 1]).saveState(model);
            action.addChild(model);
            config.addChild(action);
        }
        // Reads the actions back through the extension's config reader, the path saved editor
        // configs take.
        List<SecurityAction> actions = WSSecurityExtension.getSecurityActionsFromConfig(config, new DefaultTagDataStore());
        return actions.toArray(new SecurityAction[0]);
    }

    @Test
    void aSignatureKeyedByAnEarlierUsernameTokenUsesTheKeyDerivedFromItsPassword() throws Exception {
        UserTokenModel user = new UserTokenModel("UT");
        user.setUsername("bob");
        user.setPassword(PASSWORD);
        user.setNonced(true);
        user.setCreated(true);
        SignatureTokenModel signature = new SignatureTokenModel();
        signature.setName("sign");
        // The USERNAME key source points to the username token by the action name "UT", not by the
        // user name "bob".
        signature.getSignatureKeySource().setType(SignatureKeySourceType.USERNAME);
        signature.getSignatureKeySource().setUsername("UT");
        signature.getMessageParts().setDoBody(true);

        Document doc = envelope();
        apply(doc, actions("user", user, "signBody", signature));

        Element token = (Element) doc.getElementsByTagNameNS("*", "UsernameToken").item(0);
        // A token that keys a signature carries no Password element; a receiver derives the key
        // from the password, the salt and the iteration count instead.
        assertEquals(0, token.getElementsByTagNameNS("*", "Password").getLength());
        // Two levels of first children down from KeyInfo lies the reference whose URI must point
        // at the token's wsu:Id.
        Element reference = (Element) doc.getElementsByTagNameNS("*", "KeyInfo").item(0).getFirstChild().getFirstChild();
        assertEquals("#" + token.getAttributeNS(WSS4JConstants.WSU_NS, "Id"), reference.getAttribute("URI"));
        byte[] salt = Base64.getDecoder().decode(token.getElementsByTagNameNS("*", "Salt").item(0).getTextContent());
        int iteration = Integer.parseInt(token.getElementsByTagNameNS("*", "Iteration").item(0).getTextContent());
        // Derives the key again as a receiver would, from the shared password and the token's own
        // salt and iteration, and uses it as an HMAC-SHA1 key.
        SecretKeySpec key = new SecretKeySpec(UsernameTokenUtil.generateDerivedKey(PASSWORD, salt, iteration), "HmacSHA1");
        ((Element) doc.getElementsByTagNameNS("*", "Body").item(0)).setIdAttributeNS(WSS4JConstants.WSU_NS, "Id", true);
        assertTrue(new XMLSignature((Element) doc.getElementsByTagNameNS(WSS4JConstants.SIG_NS, "Signature").item(0), "")
                .checkSignatureValue(key));

        signature.getSignatureKeySource().setUsername("nobody");
        // A key source naming a user token that the config does not hold fails while the actions
        // are read, before anything is applied.
        assertThrows(RuntimeException.class, () -> actions("user", user, "signBody", signature));
    }

    @Test
    void samlAttributeValuesCarryTheirSchemaType() throws Exception {
        // Covers three cases: a type in the XML Schema namespace with prefix xs, a type with no
        // namespace, and no type at all.
        Attribute role = new Attribute();
        role.setName("role");
        role.setNamespace("urn:roles");
        role.setValues(Arrays.asList("buyer", "approver"));
        role.setType(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "string", "xs"));
        Attribute local = new Attribute();
        local.setName("level");
        local.setValues(Arrays.asList("2"));
        local.setType(new QName("grade"));
        Attribute untyped = new Attribute();
        untyped.setName("team");
        untyped.setValues(Arrays.asList("sales"));
        NameIdentifier bob = new NameIdentifier();
        bob.setName("bob");
        AttributeStatement statement = new AttributeStatement();
        statement.setNameIdentifier(bob);
        statement.setAttributes(Arrays.asList(role, local, untyped));
        Assertion assertion = new Assertion();
        assertion.setStatements(Arrays.asList(statement));
        SAMLAssertionTokenModel saml = new SAMLAssertionTokenModel("saml");
        saml.setAssertion(assertion);

        Document doc = envelope();
        apply(doc, actions("samlAssertion", saml));

        NodeList values = doc.getElementsByTagNameNS("*", "AttributeValue");
        // Four values in document order: the two role values, then level, then team.
        assertEquals(4, values.getLength());
        for (int i = 0; i < 2; i++) {
            Element value = (Element) values.item(i);
            assertEquals("xs:string", value.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type"));
            // The xs prefix must be declared where the value sits for the xsi:type text to resolve
            // to the schema namespace.
            assertEquals(XMLConstants.W3C_XML_SCHEMA_NS_URI, value.lookupNamespaceURI("xs"));
        }
        // A type with no namespace is written as its bare local name.
        assertEquals("grade", ((Element) values.item(2)).getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type"));
        // An attribute with no type gets no xsi:type at all.
        assertFalse(((Element) values.item(3)).hasAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type"));
    }

    @Test
    void aChangedSignedBodyFailsValidation() throws Exception {
        Document doc = envelope();
        apply(doc, sign());
        // Changes the signed body after signing, so its digest no longer matches.
        doc.getElementsByTagNameNS("urn:q", "card").item(0).setTextContent("5500");

        Crypto crypto = KeyStoreUtil.getMerlin(store, null);
        // The receiver rejects the changed body with a WSSecurityException.
        assertThrows(WSSecurityException.class,
                () -> new WSSecurityActionProcessor(url -> url, doc).validateAndDecrypt(null, PASSWORDS, null, crypto));
    }

    @Test
    void anActionNamingAnUnknownKeyStoreFails() throws Exception {
        SignBodyAction sign = sign();
        sign.setKeyStoreName("other");
        // The action names a store that is not among those given to the processor, so applying it
        // fails with a WSSecurityException.
        assertThrows(WSSecurityException.class, () -> apply(envelope(), sign));
    }
}
