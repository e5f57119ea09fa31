/*
 * Makes the abstract key selection panel instantiable, adding nothing beyond forwarding its two
 * constructors.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.BaseKeySelectionPanel;
import com.talnoro.a3.a3utils.security.KeyType;
import com.talnoro.identity.AuthenticationManager;

/**
 * If a component wishes to display the identity file selection widgets they can
 * use this class to see those widgets.
 */
public class KeySelectionPanel extends BaseKeySelectionPanel {

    /**
     * Forwards all four options unchanged.
     */
    public KeySelectionPanel(AuthenticationManager manager, KeyType keyType, boolean showKeyIdentifierType,
            boolean showKeyEncryptionAlgorithm) {
        super(manager, keyType, showKeyIdentifierType, showKeyEncryptionAlgorithm);
    }

    /**
     * Leaves the key encryption algorithm row hidden, as the three-argument base constructor does.
     */
    public KeySelectionPanel(AuthenticationManager manager, KeyType keyType, boolean showKeyIdentifierType) {
        super(manager, keyType, showKeyIdentifierType);
    }
    
}
