package com.talnoro.wsSecurity.action;

import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import org.apache.wss4j.common.WSS4JConstants;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.util.UsernameTokenUtil;
import org.apache.wss4j.dom.message.WSSecUsernameToken;

/**
 * Adds a UsernameToken with a text or digested password, and optionally a nonce and a creation
 * time. A signing action may refer to it: its key is then derived from the password.
 */
public class UserNameTokenAction extends SecurityAction {
    /** The iterations of the key derivation when the token signs. */
    static final int DERIVATION_ITERATIONS = 1000;

    private String username;
    private String password;
    private boolean digested, nonced, created, millis;
    private boolean derivedKey;
    private WSSecUsernameToken token;
    private byte[] salt;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDigested(boolean digested) {
        this.digested = digested;
    }

    public boolean isNonced() {
        return nonced;
    }

    public void setNonced(boolean nonced) {
        this.nonced = nonced;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public void setMillis(boolean millis) {
        this.millis = millis;
    }

    /**
     * Makes the token carry a salt and iteration count instead of the password, so that a key can
     * be derived from it; set by the processor when a signing action refers to this token.
     */
    public void setDerivedKey(boolean derivedKey) {
        this.derivedKey = derivedKey;
    }

    @Override
    public void apply(WSSecurityActionProcessor processor) throws WSSecurityException {
        token = new WSSecUsernameToken(processor.getSecurityHeader(this));
        token.setUserInfo(username, password == null ? "" : password); //$NON-NLS-1$
        token.setPrecisionInMilliSeconds(millis);
        if (derivedKey) {
            token.addDerivedKey(true, DERIVATION_ITERATIONS);
        } else {
            token.setPasswordType(digested ? WSS4JConstants.PASSWORD_DIGEST : WSS4JConstants.PASSWORD_TEXT);
        }
        if (nonced) {
            token.addNonce();
        }
        if (created) {
            token.addCreated();
        }
        salt = derivedKey ? UsernameTokenUtil.generateSalt(true) : null;
        token.build(salt);
        setTokenId(token.getId());
    }

    /**
     * @return the key derived from the password of the applied token
     */
    byte[] getDerivedKey() throws WSSecurityException {
        return token.getDerivedKey(salt);
    }
}
