package com.talnoro.wsSecurity.action;

import com.talnoro.wsSecurity.WSSecurityActionProcessor;

/**
 * Says how the signatures of received messages are checked: with the certificates of a key store
 * or with a secret key. It adds nothing to a message that is sent.
 */
public class ValidateSignatureAction extends CryptoSecurityAction {
    private String symmetricKey;

    public String getSymmetricKey() {
        return symmetricKey;
    }

    public void setSymmetricKey(String symmetricKey) {
        this.symmetricKey = symmetricKey;
    }

    @Override
    public void apply(WSSecurityActionProcessor processor) {
        // Used only when a received message is checked.
    }
}
