package com.talnoro.a3.a3utils.security;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.TokenModel;
import com.talnoro.config.Config;
import com.talnoro.wsSecurity.SecurityUtils;

/**
 * A key chosen from an identity store: the store (its tagged URL), the alias, the key password
 * in plain text, the key identifier type and the key encryption algorithm.
 */
public class KeySelectionModel implements TokenModel {
    private String keyStore;
    private String alias;
    private int type = SecurityUtils.KEY_IDENTIFIER_TYPE_VALUES[0];
    private String keyEncryptionAlgorithm;
    private final PasswordTokenModel password = new PasswordTokenModel();

    @Override
    public void saveState(Config config) {
        config.set("keyStore", keyStore); //$NON-NLS-1$
        config.set("certificateAlias", alias); //$NON-NLS-1$
        config.set("keyIdentifierType", type); //$NON-NLS-1$
        config.set("keyEncryptionAlgorithm", keyEncryptionAlgorithm); //$NON-NLS-1$
        // The password is stored in the encrypted form of Password.
        password.saveState(config);
    }

    @Override
    public void restoreState(Config config) {
        keyStore = config.getString("keyStore", null); //$NON-NLS-1$
        alias = config.getString("certificateAlias", null); //$NON-NLS-1$
        type = config.getInt("keyIdentifierType", SecurityUtils.KEY_IDENTIFIER_TYPE_VALUES[0]); //$NON-NLS-1$
        keyEncryptionAlgorithm = config.getString("keyEncryptionAlgorithm", null); //$NON-NLS-1$
        password.restoreState(config);
    }

    public String getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(String keyStore) {
        this.keyStore = keyStore;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** @return the key password in plain text */
    public String getPassword() {
        return password.getPassword();
    }

    public void setPassword(String password) {
        this.password.setPassword(password);
    }

    /** @return the key identifier type, see SecurityUtils.KEY_IDENTIFIER_TYPE_VALUES */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

    public void setKeyEncryptionAlgorithm(String keyEncryptionAlgorithm) {
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
    }
}
