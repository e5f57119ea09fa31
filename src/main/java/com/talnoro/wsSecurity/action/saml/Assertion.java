/*
 * Models a SAML 1.x assertion and turns it into DOM for a WS-Security header. Its fields persist
 * to a Config child named samlAssertion through saveState and restoreState, which delegate to save
 * and restore. Those call the save and restore of the validity period, conditions, advice and
 * statements. toElement builds an unsigned element with a fresh AssertionID on each call, and sign
 * appends an enveloped XML signature to that element with the key store entry named here, so
 * callers build, insert and then sign.
 */
package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;
import com.talnoro.wsSecurity.SecurityUtils;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.crypto.CryptoType;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SAML 1.x assertion: its issuer, validity, conditions, advice and statements, and the key store
 * entry that signs it, if it is signed.
 */
public class Assertion {
    /**
     * Name of the Config child that holds a saved assertion; saveState replaces it and
     * restoreState reads it.
     */
    private static final String CONFIG_NAME = "samlAssertion"; //$NON-NLS-1$

    private String issuer;
    private int minorVersion = 1;
    private ConditionValidityPeriod validityPeriod;
    /**
     * The three lists start empty, but their setters accept null, so save and toElement check for
     * null before iterating.
     */
    private Collection<Condition> conditions = new ArrayList<>();
    private Collection<Advice> advice = new ArrayList<>();
    private Collection<Statement> statements = new ArrayList<>();
    /**
     * A null key store name leaves the assertion unsigned, because sign then returns at once.
     */
    private String keystoreName;
    private String keystoreAlias;
    private String keystoreAliasPassword;
    private int signatureAlgorithm;
    private boolean includePublicKey;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /** @return the SAML minor version: 0 or 1 */
    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public ConditionValidityPeriod getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(ConditionValidityPeriod validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public Collection<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(Collection<Condition> conditions) {
        this.conditions = conditions;
    }

    public Collection<Advice> getAdvice() {
        return advice;
    }

    public void setAdvice(Collection<Advice> advice) {
        this.advice = advice;
    }

    public Collection<Statement> getStatements() {
        return statements;
    }

    public void setStatements(Collection<Statement> statements) {
        this.statements = statements;
    }

    /** @return the identity store that signs the assertion, or null when it is not signed */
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

    /** @return the password of the signing key, in the encrypted form of Password */
    public String getKeystoreAliasPassword() {
        return keystoreAliasPassword;
    }

    public void setKeystoreAliasPassword(String keystoreAliasPassword) {
        this.keystoreAliasPassword = keystoreAliasPassword;
    }

    /** @return the index into SecurityUtils.ASYMMETRIC_SIGNATURE_ALGORITHMS */
    public int getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(int signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public boolean isIncludePublicKey() {
        return includePublicKey;
    }

    public void setIncludePublicKey(boolean includePublicKey) {
        this.includePublicKey = includePublicKey;
    }

    @Override
    public String toString() {
        return issuer;
    }

    /**
     * Writes the assertion to a child of the config.
     */
    public void saveState(Config config) {
        // The previously saved child is dropped first, so a new save replaces it instead of adding
        // a second one.
        Config old = config.getChild(CONFIG_NAME);
        if (old != null) {
            config.removeChild(old);
        }
        save(SAMLUtils.addChild(config, CONFIG_NAME));
    }

    /**
     * Reads the assertion from the child that saveState wrote; without one the assertion is left
     * as it is.
     */
    public void restoreState(Config config) {
        Config c = config.getChild(CONFIG_NAME);
        if (c != null) {
            restore(c);
        }
    }

    void save(Config c) {
        c.set("issuer", issuer); //$NON-NLS-1$
        c.set("minorVersion", minorVersion); //$NON-NLS-1$
        if (validityPeriod != null) {
            validityPeriod.save(SAMLUtils.addChild(c, "validity")); //$NON-NLS-1$
        }
        if (conditions != null) {
            for (Condition cond : conditions) {
                // Every condition that is not a DoNotCacheCondition is stored as
                // audienceRestriction and comes back from restore as an
                // AudienceRestrictionCondition. A new condition type therefore needs its own child
                // name here and its own branch in restore.
                cond.save(SAMLUtils.addChild(c, cond instanceof DoNotCacheCondition ? "doNotCache" : "audienceRestriction")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        if (advice != null) {
            for (Advice a : advice) {
                a.save(SAMLUtils.addChild(c, "advice")); //$NON-NLS-1$
            }
        }
        if (statements != null) {
            for (Statement s : statements) {
                // Statements are keyed by their simple class name. restore recognises only
                // AttributeStatement, AuthenticationStatement and AuthorizationDecisionStatement
                // and drops a child with any other name.
                s.save(SAMLUtils.addChild(c, s.getClass().getSimpleName()));
            }
        }
        c.set("keystoreName", keystoreName); //$NON-NLS-1$
        c.set("keystoreAlias", keystoreAlias); //$NON-NLS-1$
        c.set("keystoreAliasPassword", keystoreAliasPassword); //$NON-NLS-1$
        c.set("signatureAlgorithm", signatureAlgorithm); //$NON-NLS-1$
        c.set("includePublicKey", includePublicKey); //$NON-NLS-1$
    }

    void restore(Config c) {
        issuer = c.getString("issuer", null); //$NON-NLS-1$
        minorVersion = c.getInt("minorVersion", 1); //$NON-NLS-1$
        // Everything is reset before reading, so anything absent from the config ends up empty or
        // null instead of keeping earlier values.
        validityPeriod = null;
        conditions = new ArrayList<>();
        advice = new ArrayList<>();
        statements = new ArrayList<>();
        // Children are read in the order they are stored, so conditions, advice and statements
        // come back in the order save wrote them, and unknown names are ignored.
        for (Config child : c.getChildren()) {
            String name = child.getName();
            if ("validity".equals(name)) { //$NON-NLS-1$
                validityPeriod = new ConditionValidityPeriod();
                validityPeriod.restore(child);
            } else if ("doNotCache".equals(name)) { //$NON-NLS-1$
                conditions.add(new DoNotCacheCondition());
            } else if ("audienceRestriction".equals(name)) { //$NON-NLS-1$
                AudienceRestrictionCondition arc = new AudienceRestrictionCondition();
                arc.restore(child);
                conditions.add(arc);
            } else if ("advice".equals(name)) { //$NON-NLS-1$
                Advice a = new Advice();
                a.restore(child);
                advice.add(a);
            } else {
                Statement s = "AttributeStatement".equals(name) ? new AttributeStatement() //$NON-NLS-1$
                        : "AuthenticationStatement".equals(name) ? new AuthenticationStatement() //$NON-NLS-1$
                        : "AuthorizationDecisionStatement".equals(name) ? new AuthorizationDecisionStatement() : null; //$NON-NLS-1$
                if (s != null) {
                    s.restore(child);
                    statements.add(s);
                }
            }
        }
        keystoreName = c.getString("keystoreName", null); //$NON-NLS-1$
        keystoreAlias = c.getString("keystoreAlias", null); //$NON-NLS-1$
        keystoreAliasPassword = c.getString("keystoreAliasPassword", null); //$NON-NLS-1$
        // Missing entries fall back to algorithm index 0 and no public key, as the minor version
        // falls back to 1 above.
        signatureAlgorithm = c.getInt("signatureAlgorithm", 0); //$NON-NLS-1$
        includePublicKey = c.getBoolean("includePublicKey", false); //$NON-NLS-1$
    }

    /**
     * @return the saml:Assertion element, not yet signed, with a new AssertionID
     */
    public Element toElement(Document doc, WSSecurityActionProcessor processor) throws WSSecurityException {
        Element e = SAMLUtils.create(doc, "Assertion"); //$NON-NLS-1$
        // Declares the saml prefix on the assertion element itself, so the element carries its own
        // binding for that prefix.
        e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:saml", SAMLUtils.SAML_NS); //$NON-NLS-1$ //$NON-NLS-2$
        // An underscore followed by the 32 hex digits of a random UUID, 33 characters in all. The
        // leading underscore keeps the value a valid XML ID, which may not start with a digit, and
        // UUID hex often does.
        String id = "_" + UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Date now = new Date();
        e.setAttributeNS(null, "MajorVersion", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        e.setAttributeNS(null, "MinorVersion", String.valueOf(minorVersion)); //$NON-NLS-1$
        e.setAttributeNS(null, "AssertionID", id); //$NON-NLS-1$
        // Marking AssertionID as an ID attribute lets the '#' reference built in sign resolve to
        // this element.
        e.setIdAttributeNS(null, "AssertionID", true); //$NON-NLS-1$
        e.setAttributeNS(null, "Issuer", issuer == null ? "" : issuer); //$NON-NLS-1$ //$NON-NLS-2$
        // Instant.toString gives ISO-8601 in UTC with a trailing Z, the dateTime form that SAML
        // uses.
        e.setAttributeNS(null, "IssueInstant", now.toInstant().toString()); //$NON-NLS-1$
        // Conditions is added only when there is a validity period or at least one condition.
        if (validityPeriod != null || conditions != null && !conditions.isEmpty()) {
            Element conds = SAMLUtils.create(doc, "Conditions"); //$NON-NLS-1$
            if (validityPeriod != null) {
                // Both bounds are derived from the same now as IssueInstant; a null bound is
                // handed to setAttr as null.
                Date start = validityPeriod.getStart(now);
                Date end = validityPeriod.getEnd(now);
                SAMLUtils.setAttr(conds, "NotBefore", start == null ? null : start.toInstant().toString()); //$NON-NLS-1$
                SAMLUtils.setAttr(conds, "NotOnOrAfter", end == null ? null : end.toInstant().toString()); //$NON-NLS-1$
            }
            if (conditions != null) {
                for (Condition c : conditions) {
                    conds.appendChild(c.toElement(doc));
                }
            }
            e.appendChild(conds);
        }
        // An Advice element is added whenever the list is non-empty, even if every entry yields
        // null and it stays empty.
        if (advice != null && !advice.isEmpty()) {
            Element adv = SAMLUtils.create(doc, "Advice"); //$NON-NLS-1$
            for (Advice a : advice) {
                Element ae = a.toElement(doc, processor);
                if (ae != null) {
                    adv.appendChild(ae);
                }
            }
            e.appendChild(adv);
        }
        if (statements != null) {
            // Statements go after Conditions and Advice, the child order that the SAML 1.x
            // assertion schema requires.
            for (Statement s : statements) {
                e.appendChild(s.toElement(doc, processor));
            }
        }
        return e;
    }

    /**
     * Signs the assertion element, which must be in its document, with the key store entry of
     * this assertion; does nothing when no key store is set.
     */
    public void sign(Element assertionElement, WSSecurityActionProcessor processor) throws WSSecurityException {
        if (keystoreName == null) {
            return;
        }
        try {
            // Initialises Apache XML Security, which must happen before XMLSignature and
            // Transforms are created.
            org.apache.xml.security.Init.init();
            Crypto crypto = processor.getCrypto(keystoreName);
            // The stored password is passed through Password, and its getPassword result unlocks
            // the private key; a null stored password stays null.
            String password = keystoreAliasPassword == null ? null : new Password(keystoreAliasPassword).getPassword();
            PrivateKey key = crypto.getPrivateKey(keystoreAlias, password);
            // The signature algorithm is looked up by index among the non-symmetric ones, and
            // RSA-SHA1 is used when the lookup gives null.
            String algorithm = SecurityUtils.findSignatureAlgorithm(signatureAlgorithm, new boolean[] { false });
            Document doc = assertionElement.getOwnerDocument();
            XMLSignature sig = new XMLSignature(doc, "", algorithm == null ? XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1 : algorithm, //$NON-NLS-1$
                    Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
            // The signature element is appended as the assertion's last child before signing; the
            // enveloped-signature transform then leaves it out of the digest of the element that
            // contains it.
            assertionElement.appendChild(sig.getElement());
            Transforms transforms = new Transforms(doc);
            transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
            transforms.addTransform(Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
            // The digest follows the signature algorithm's suffix: a null algorithm or one ending
            // in sha1 gives SHA-1, and anything else, for example an rsa-sha512 URI, gives
            // SHA-256.
            sig.addDocument("#" + assertionElement.getAttributeNS(null, "AssertionID"), transforms, //$NON-NLS-1$ //$NON-NLS-2$
                    algorithm == null || algorithm.endsWith("sha1") ? Constants.ALGO_ID_DIGEST_SHA1 : MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256); //$NON-NLS-1$
            if (includePublicKey) {
                CryptoType type = new CryptoType(CryptoType.TYPE.ALIAS);
                type.setAlias(keystoreAlias);
                X509Certificate[] certs = crypto.getX509Certificates(type);
                // Only the first certificate of the alias goes into KeyInfo; when the store
                // returns none, KeyInfo is left out without an error.
                if (certs != null && certs.length > 0) {
                    sig.addKeyInfo(certs[0]);
                }
            }
            sig.sign(key);
        } catch (WSSecurityException e) {
            throw e;
        } catch (UnknownAlgorithmException | org.apache.xml.security.exceptions.XMLSecurityException e) {
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_SIGNATURE, e);
        }
    }
}
