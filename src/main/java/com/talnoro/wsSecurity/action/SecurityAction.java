package com.talnoro.wsSecurity.action;

import com.talnoro.wsSecurity.WSSecurityActionProcessor;

import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * One step that adds WS-Security content to a SOAP message. The processor applies the actions
 * of a message in order, each to the Security header of its actor.
 */
public abstract class SecurityAction {

    /** The kinds of action, with the name an action of the kind gets by default. */
    public enum Type {
        UserToken("User Token"), BinaryToken("Binary Token"), SignPart("Sign"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        EncryptBody("Encrypt"), SAMLToken("SAML Assertion"), Decrypt("Decrypt"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        ValidateSignatures("Validate Signatures"); //$NON-NLS-1$

        private final String visualName;

        Type(String visualName) {
            this.visualName = visualName;
        }

        public String getVisualName() {
            return visualName;
        }
    }

    private String name;
    private String actor;
    private boolean mustUnderstand;
    /** The wsu:Id of the token this action added to the message, if any. */
    private String tokenId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public boolean isMustUnderstand() {
        return mustUnderstand;
    }

    public void setMustUnderstand(boolean mustUnderstand) {
        this.mustUnderstand = mustUnderstand;
    }

    /**
     * @return the wsu:Id of the token that applying this action added, or null
     */
    public String getTokenId() {
        return tokenId;
    }

    protected void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * Adds this action's content to the message of the processor.
     */
    public abstract void apply(WSSecurityActionProcessor processor) throws WSSecurityException;

    static WSSecurityException failure(String message) {
        return new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "invalidData", new Object[] { message }); //$NON-NLS-1$
    }
}
