package com.talnoro.wsSecurity.action;

/**
 * An action that uses a key from a key store.
 */
public abstract class CryptoSecurityAction extends SecurityAction {
    private String keyStoreName;
    private String certificateAlias;
    private String password;
    private int keyIdentifierType;

    /**
     * @return the name of the identity store, as its tagged URL
     */
    public String getKeyStoreName() {
        return keyStoreName;
    }

    public void setKeyStoreName(String keyStoreName) {
        this.keyStoreName = keyStoreName;
    }

    public String getCertificateAlias() {
        return certificateAlias;
    }

    public void setCertificateAlias(String certificateAlias) {
        this.certificateAlias = certificateAlias;
    }

    /**
     * @return the password of the private key
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the wss4j key identifier type, see SecurityUtils.KEY_IDENTIFIER_TYPE_VALUES
     */
    public int getKeyIdentifierType() {
        return keyIdentifierType;
    }

    public void setKeyIdentifierType(int keyIdentifierType) {
        this.keyIdentifierType = keyIdentifierType;
    }
}
