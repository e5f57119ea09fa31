package com.talnoro.wsSecurity.action;

import com.talnoro.wsSecurity.WSSecurityActionProcessor;

/**
 * Says how received messages are decrypted: with the private key of a key store entry. It adds
 * nothing to a message that is sent.
 */
public class DecryptAction extends CryptoSecurityAction {

    @Override
    public void apply(WSSecurityActionProcessor processor) {
        // Used only when a received message is decrypted.
    }
}
