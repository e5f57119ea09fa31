/*
 * Builds a WSSecEncrypt on the actor's Security header, picks the symmetric algorithm by index
 * and, optionally, the key transport algorithm. It takes the parts to encrypt from
 * MessagePartsAction, with the body encrypted as content only. It then generates a fresh secret
 * key for that algorithm, encrypts the parts with it and wraps the key for the certificate of the
 * alias.
 */
package com.talnoro.wsSecurity.action;

import com.talnoro.utils.PairValue;
import com.talnoro.wsSecurity.SecurityUtils;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;
import com.talnoro.xml.QName;

import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.util.KeyUtils;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.message.WSSecEncrypt;

/**
 * Encrypts the chosen parts of the message with a new secret key, which is itself encrypted for
 * the certificate of a key store entry.
 */
public class EncryptBodyAction extends MessagePartsAction {
    private int algorithm;
    private String keyEncryptionAlgorithm;

    /** Sets the index into SecurityUtils.ENCRYPTION_ALGORITHMS. */
    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public void setKeyEncryptionAlgorithm(String keyEncryptionAlgorithm) {
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
    }

    /**
     * The public setters only forward to the package-private setters of MessagePartsAction, under
     * names that speak of encryption.
     */
    public void setEncryptBody(boolean encryptBody) {
        setBody(encryptBody);
    }

    public void setTokensToEncrypt(List<PairValue<String, String>> tokens) {
        setTokens(tokens);
    }

    public void setAddressesToEncrypt(List<String> addresses) {
        setAddresses(addresses);
    }

    public void setSOAPHeadersToEncrypt(List<QName> headers) {
        setHeaders(headers);
    }

    public void setBodyFieldsToEncrypt(List<QName> fields) {
        setBodyFields(fields);
    }

    @Override
    public void apply(WSSecurityActionProcessor processor) throws WSSecurityException {
        WSSecEncrypt enc = new WSSecEncrypt(processor.getSecurityHeader(this));
        enc.setUserInfo(getCertificateAlias());
        // A type of 0 means unset and falls back to issuer name and serial number. Any other value
        // is passed on as a wss4j key identifier type.
        enc.setKeyIdentifierType(getKeyIdentifierType() == 0 ? WSConstants.ISSUER_SERIAL : getKeyIdentifierType());
        // An index out of range, such as 9 or -1, yields the first algorithm, AES_128, rather than
        // an error.
        String symAlgo = SecurityUtils.getEncryptionAlgorithm(algorithm);
        enc.setSymmetricEncAlgorithm(symAlgo);
        // A null or empty value keeps the default key transport algorithm of wss4j.
        if (keyEncryptionAlgorithm != null && !keyEncryptionAlgorithm.isEmpty()) {
            enc.setKeyEncAlgo(keyEncryptionAlgorithm);
        }
        // With "Content", only the children of the Body are encrypted and the Body element stays
        // in place. Tokens, headers and fields are always taken as whole elements.
        enc.getParts().addAll(getParts(processor, "Content")); //$NON-NLS-1$
        // The generator is chosen from symAlgo so that the key fits the algorithm, for example 256
        // bits for AES_256.
        KeyGenerator generator = KeyUtils.getKeyGenerator(symAlgo);
        SecretKey key = generator.generateKey();
        enc.build(processor.getCrypto(this), key);
    }
}
