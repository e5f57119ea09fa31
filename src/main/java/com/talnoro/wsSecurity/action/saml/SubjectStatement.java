/*
 * Base for statements about a subject. It holds the name identifier, confirmation methods, an
 * optional SubjectConfirmationData element, and an optional key store name and alias. Subclasses
 * call save and restore first, then add their own keys. Their toElement starts from
 * createWithSubject, which builds the statement element and its saml:Subject. When a key store is
 * named, keyInfo looks up the certificate through the processor and embeds it as ds:KeyInfo.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;

import org.apache.wss4j.common.crypto.CryptoType;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A statement about a subject: its name, how it is confirmed, and optionally the certificate of a
 * key store entry that it holds.
 */
public abstract class SubjectStatement extends Statement {
    /**
     * Namespace of the XML Signature KeyInfo elements written by keyInfo.
     */
    private static final String DS_NS = "http://www.w3.org/2000/09/xmldsig#"; //$NON-NLS-1$

    /** The SAML 1.x subject confirmation methods. */
    public enum ConfirmationMethod {
        HolderOfKey("urn:oasis:names:tc:SAML:1.0:cm:holder-of-key"), //$NON-NLS-1$
        SenderVouches("urn:oasis:names:tc:SAML:1.0:cm:sender-vouches"), //$NON-NLS-1$
        Bearer("urn:oasis:names:tc:SAML:1.0:cm:bearer"), //$NON-NLS-1$
        Artifact("urn:oasis:names:tc:SAML:1.0:cm:artifact"); //$NON-NLS-1$

        private final String uri;

        ConfirmationMethod(String uri) {
            this.uri = uri;
        }

        public String getURI() {
            return uri;
        }
    }

    private NameIdentifier nameIdentifier;
    private Collection<ConfirmationMethod> confirmationMethods = new ArrayList<>();
    /**
     * May come from another document, such as the one restoreElement parses, so it is imported
     * when written.
     */
    private Element confirmationData;
    private String keystoreName;
    private String keystoreAlias;

    public NameIdentifier getNameIdentifier() {
        return nameIdentifier;
    }

    public void setNameIdentifier(NameIdentifier nameIdentifier) {
        this.nameIdentifier = nameIdentifier;
    }

    public Collection<ConfirmationMethod> getConfirmationMethods() {
        return confirmationMethods;
    }

    public void setConfirmationMethods(Collection<ConfirmationMethod> confirmationMethods) {
        this.confirmationMethods = confirmationMethods;
    }

    /** @return the SubjectConfirmationData element, or null */
    public Element getConfirmationData() {
        return confirmationData;
    }

    public void setConfirmationData(Element confirmationData) {
        this.confirmationData = confirmationData;
    }

    /** @return the identity store whose certificate the subject holds, or null */
    public String getKeystoreName() {
        return keystoreName;
    }

    public void setKeystoreName(String keystoreName) {
        this.keystoreName = keystoreName;
    }

    public String getKeystoreAlias() {
        return keystoreAlias;
    }

    public void setKeystoreAlias(String keystoreAlias) {
        this.keystoreAlias = keystoreAlias;
    }

    @Override
    public String toString() {
        // Gives "" without an identifier, but returns the name as is, which may be null.
        return nameIdentifier == null ? "" : nameIdentifier.getName(); //$NON-NLS-1$
    }

    @Override
    void save(Config c) {
        if (nameIdentifier != null) {
            nameIdentifier.save(SAMLUtils.addChild(c, "nameIdentifier")); //$NON-NLS-1$
        }
        if (confirmationMethods != null) {
            for (ConfirmationMethod m : confirmationMethods) {
                // Methods are stored by constant name, which restore turns back with valueOf.
                SAMLUtils.addChild(c, "confirmationMethod").setTextValue(m.name()); //$NON-NLS-1$
            }
        }
        // saveElement wraps a serialization failure in IllegalStateException; restoreElement
        // instead returns null for text it cannot parse.
        SAMLUtils.saveElement(c, "confirmationData", confirmationData); //$NON-NLS-1$
        c.set("keystoreName", keystoreName); //$NON-NLS-1$
        c.set("keystoreAlias", keystoreAlias); //$NON-NLS-1$
    }

    @Override
    void restore(Config c) {
        Config n = c.getChild("nameIdentifier"); //$NON-NLS-1$
        // Without a "nameIdentifier" child the field keeps whatever value it held before restore.
        if (n != null) {
            nameIdentifier = new NameIdentifier();
            nameIdentifier.restore(n);
        }
        confirmationMethods = new ArrayList<>();
        for (String m : SAMLUtils.restoreStrings(c, "confirmationMethod")) { //$NON-NLS-1$
            // valueOf throws IllegalArgumentException for a stored name that is no constant.
            confirmationMethods.add(ConfirmationMethod.valueOf(m));
        }
        confirmationData = SAMLUtils.restoreElement(c, "confirmationData"); //$NON-NLS-1$
        keystoreName = c.getString("keystoreName", null); //$NON-NLS-1$
        keystoreAlias = c.getString("keystoreAlias", null); //$NON-NLS-1$
    }

    /**
     * @return the statement element of the given name, holding the Subject
     */
    Element createWithSubject(Document doc, String localName, WSSecurityActionProcessor processor) throws WSSecurityException {
        Element e = SAMLUtils.create(doc, localName);
        Element subject = SAMLUtils.create(doc, "Subject"); //$NON-NLS-1$
        e.appendChild(subject);
        if (nameIdentifier != null) {
            subject.appendChild(nameIdentifier.toElement(doc));
        }
        boolean hasMethods = confirmationMethods != null && !confirmationMethods.isEmpty();
        // A SubjectConfirmation is written when methods are given or a key store is named. With a
        // key store and no methods, HolderOfKey is written as the only method.
        if (hasMethods || keystoreName != null) {
            Element conf = SAMLUtils.create(doc, "SubjectConfirmation"); //$NON-NLS-1$
            subject.appendChild(conf);
            // E.g. methods [Bearer, SenderVouches] give two ConfirmationMethod elements in that
            // order; an empty list plus a key store gives one holder-of-key URI.
            for (ConfirmationMethod m : hasMethods ? confirmationMethods : java.util.Collections.singleton(ConfirmationMethod.HolderOfKey)) {
                SAMLUtils.addText(conf, "ConfirmationMethod", m.getURI()); //$NON-NLS-1$
            }
            if (confirmationData != null) {
                // Deep import copies the element into doc, so the stored element is not moved or
                // altered.
                conf.appendChild(doc.importNode(confirmationData, true));
            }
            if (keystoreName != null) {
                // KeyInfo follows the methods and confirmation data inside SubjectConfirmation.
                conf.appendChild(keyInfo(doc, processor));
            }
        }
        return e;
    }

    private Element keyInfo(Document doc, WSSecurityActionProcessor processor) throws WSSecurityException {
        // The certificate is looked up by alias in the named key store.
        CryptoType type = new CryptoType(CryptoType.TYPE.ALIAS);
        type.setAlias(keystoreAlias);
        X509Certificate[] certs = processor.getCrypto(keystoreName).getX509Certificates(type);
        // No certificate for the alias aborts building with a FAILURE naming the alias.
        if (certs == null || certs.length == 0) {
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "noUserCertsFound", new Object[] { keystoreAlias }); //$NON-NLS-1$
        }
        Element keyInfo = doc.createElementNS(DS_NS, "ds:KeyInfo"); //$NON-NLS-1$
        Element data = doc.createElementNS(DS_NS, "ds:X509Data"); //$NON-NLS-1$
        Element cert = doc.createElementNS(DS_NS, "ds:X509Certificate"); //$NON-NLS-1$
        try {
            // Only the first certificate returned is embedded, as base64 of its encoded bytes.
            cert.setTextContent(Base64.getEncoder().encodeToString(certs[0].getEncoded()));
        } catch (CertificateEncodingException e) {
            // An encoding failure is rethrown as a WSSecurityException so callers deal with one
            // exception type.
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, e);
        }
        data.appendChild(cert);
        keyInfo.appendChild(data);
        return keyInfo;
    }
}
