/*
 * Looks up the certificates of the configured alias in the action's key store crypto and wraps the
 * first one in an X.509 BinarySecurityToken with a random id. It places the token first in the
 * actor's Security header and records the id, so that later actions can reference the token
 * through this action's name.
 */
package com.talnoro.wsSecurity.action;

import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import java.security.cert.X509Certificate;

import org.apache.wss4j.common.crypto.CryptoType;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.token.X509Security;
import org.apache.wss4j.dom.util.WSSecurityUtil;

/**
 * Adds a BinarySecurityToken holding the X.509 certificate of a key store entry.
 */
public class BinaryTokenAction extends CryptoSecurityAction {

    public void setAlias(String alias) {
        setCertificateAlias(alias);
    }

    @Override
    public void apply(WSSecurityActionProcessor processor) throws WSSecurityException {
        CryptoType type = new CryptoType(CryptoType.TYPE.ALIAS);
        type.setAlias(getCertificateAlias());
        // getCrypto matches the key store name against the configured stores and throws when none
        // matches, so a bad store name fails here rather than at the alias lookup.
        X509Certificate[] certs = processor.getCrypto(this).getX509Certificates(type);
        if (certs == null || certs.length == 0) {
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "noUserCertsFound", //$NON-NLS-1$
                    new Object[] { getCertificateAlias() });
        }
        X509Security bst = new X509Security(processor.getDocument());
        bst.setX509Certificate(certs[0]);
        // A random UUID gives each token its own id even when several tokens go into one message.
        // MessagePartsAction finds the token again through this stored id.
        String id = "X509-" + java.util.UUID.randomUUID(); //$NON-NLS-1$
        bst.setID(id);
        WSSecurityUtil.prependChildElement(processor.getSecurityHeader(this).getSecurityHeaderElement(), bst.getElement());
        setTokenId(id);
    }
}
