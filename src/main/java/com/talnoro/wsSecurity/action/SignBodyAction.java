/*
 * Configures a WSS4J WSSecSignature from signingKeyType and builds it over the parts that
 * MessagePartsAction collects. prepare, called with the full action list, flags a referenced
 * username token so that it is built with a derivable key, and it must run before that token is
 * applied. apply then fetches the referenced applied action by index to reuse its derived key or
 * token id, and throws a failure when that slot does not hold the expected kind of action.
 */
package com.talnoro.wsSecurity.action;

import com.talnoro.utils.PairValue;
import com.talnoro.wsSecurity.SecurityUtils;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;
import com.talnoro.xml.QName;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.common.WSS4JConstants;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.message.WSSecSignature;

/**
 * Signs the chosen parts of the message with a key from a key store, a secret key, the key derived
 * from an earlier username token, or a key store key that an earlier SAML assertion vouches for.
 */
public class SignBodyAction extends MessagePartsAction {
    /** The signing key types: the key of an earlier username token... */
    public static final int SIGNING_KEY_USERNAME = 7;
    /** ... a key store key vouched for by an earlier SAML assertion ... */
    public static final int SIGNING_KEY_SAML = 123456789;
    /** ... a key store key ... */
    public static final int SIGNING_KEY_KEYSTORE = 234567890;
    /** ... or a secret key. */
    public static final int SIGNING_KEY_SYMMETRIC = 345678901;

    /**
     * -1 means no referenced action, and prepare's bounds check then does nothing; apply needs the
     * reference only for the username and SAML key types.
     */
    private int keyIdentifierReferenceIndex = -1;
    private int signingKeyType = SIGNING_KEY_KEYSTORE;
    private String symmetricKey;
    private int algorithmIndex;
    /**
     * When false, WSS4J is told to put only the signer's own certificate in the signature instead
     * of its chain.
     */
    private boolean useCertChains;

    public void setKeyIdentifierReferenceIndex(int index) {
        this.keyIdentifierReferenceIndex = index;
    }

    public void setSigningKeyType(int signingKeyType) {
        this.signingKeyType = signingKeyType;
    }

    public void setSymmetricKey(String symmetricKey) {
        this.symmetricKey = symmetricKey;
    }

    /** Sets the index into the signature algorithm list of the key type. */
    public void setAlgorithmIndex(int algorithmIndex) {
        this.algorithmIndex = algorithmIndex;
    }

    public void setUseCertChains(boolean useCertChains) {
        this.useCertChains = useCertChains;
    }

    public void setSignBody(boolean signBody) {
        setBody(signBody);
    }

    public void setTokensToSign(List<PairValue<String, String>> tokens) {
        setTokens(tokens);
    }

    public void setAddressesToSign(List<String> addresses) {
        setAddresses(addresses);
    }

    public void setSOAPHeadersToSign(List<QName> headers) {
        setHeaders(headers);
    }

    public void setBodyFieldsToSign(List<QName> fields) {
        setBodyFields(fields);
    }

    /**
     * Marks the username token this action signs with, so that it is built with a derivable key.
     */
    public void prepare(SecurityAction[] actions) {
        // The bounds and type checks make a missing or wrong reference a no-op here, so apply is
        // where such a reference gets reported.
        if (signingKeyType == SIGNING_KEY_USERNAME && keyIdentifierReferenceIndex >= 0 && keyIdentifierReferenceIndex < actions.length
                && actions[keyIdentifierReferenceIndex] instanceof UserNameTokenAction) {
            ((UserNameTokenAction) actions[keyIdentifierReferenceIndex]).setDerivedKey(true);
        }
    }

    @Override
    public void apply(WSSecurityActionProcessor processor) throws WSSecurityException {
        WSSecSignature sig = new WSSecSignature(processor.getSecurityHeader(this));
        // A username-token key is a secret key too, so it uses the symmetric algorithm list and
        // the HMAC fallback.
        boolean symmetric = signingKeyType == SIGNING_KEY_USERNAME || signingKeyType == SIGNING_KEY_SYMMETRIC;
        String algorithm = SecurityUtils.findSignatureAlgorithm(algorithmIndex, new boolean[] { symmetric });
        sig.setSignatureAlgorithm(algorithm != null ? algorithm : symmetric ? WSS4JConstants.HMAC_SHA1 : WSS4JConstants.RSA_SHA1);
        sig.setUseSingleCertificate(!useCertChains);
        org.apache.wss4j.common.crypto.Crypto crypto = null;
        // ref is read once for all cases; for the username and SAML types, anything that is not
        // the expected action class, null included, ends the build with a failure.
        SecurityAction ref = processor.getAppliedAction(keyIdentifierReferenceIndex);
        switch (signingKeyType) {
        case SIGNING_KEY_USERNAME:
            if (!(ref instanceof UserNameTokenAction)) {
                throw failure("No username token to sign with for " + getName()); //$NON-NLS-1$
            }
            // KeyInfo refers to the username token by its id, with the username-token value type.
            // The HMAC key is derived from that token's password and salt, which exist only if
            // prepare flagged the token before it was applied.
            sig.setKeyIdentifierType(WSConstants.CUSTOM_SYMM_SIGNING);
            sig.setCustomTokenValueType(WSConstants.WSS_USERNAME_TOKEN_VALUE_TYPE);
            sig.setSecretKey(((UserNameTokenAction) ref).getDerivedKey());
            sig.setCustomTokenId(ref.getTokenId());
            break;
        case SIGNING_KEY_SYMMETRIC:
            sig.setKeyIdentifierType(WSConstants.ENCRYPTED_KEY_SHA1_IDENTIFIER);
            // The secret key is the UTF-8 bytes of the string, and a null string gives an empty
            // key.
            sig.setSecretKey(symmetricKey == null ? new byte[0] : symmetricKey.getBytes(StandardCharsets.UTF_8));
            break;
        case SIGNING_KEY_SAML:
            if (!(ref instanceof SAMLAssertionTokenAction)) {
                throw failure("No SAML assertion to sign with for " + getName()); //$NON-NLS-1$
            }
            // The private key still comes from this action's key store alias and password, but
            // KeyInfo points at the SAML assertion through its AssertionID, using the SAML key
            // identifier value type.
            crypto = processor.getCrypto(this);
            sig.setUserInfo(getCertificateAlias(), getPassword());
            sig.setKeyIdentifierType(WSConstants.CUSTOM_KEY_IDENTIFIER);
            sig.setCustomTokenValueType(WSConstants.WSS_SAML_KI_VALUE_TYPE);
            sig.setCustomTokenId(ref.getTokenId());
            break;
        // The key store type and any unrecognised value land here; a key identifier type of 0
        // means a direct BinarySecurityToken reference.
        default:
            crypto = processor.getCrypto(this);
            sig.setUserInfo(getCertificateAlias(), getPassword());
            sig.setKeyIdentifierType(getKeyIdentifierType() == 0 ? WSConstants.BST_DIRECT_REFERENCE : getKeyIdentifierType());
        }
        List<WSEncryptionPart> parts = getParts(processor, "Element"); //$NON-NLS-1$
        sig.getParts().addAll(parts);
        // crypto stays null for the two secret-key types, which sign with the key already set on
        // sig.
        sig.build(crypto);
    }
}
