package com.talnoro.password.provider;

import javax.swing.JComponent;
import javax.swing.event.DocumentListener;

/**
 * The <b>Configuration GUI</b> that is embedded in the {@link JPasswordProviderField}
 * for the specific provider this GUI is registered for.
 */
public interface PasswordProviderGUI {

    /**
     * @return the GUI {@link JComponent} the widget has.
     */
    JComponent getComponent();

    /**
     * Sets the encrypted password for this provider.
     * 
     * @param encryptedPassword
     *            password in the encrypted format.
     */
    void setConfig( String encryptedPassword );

    /**
     * @return the config in the encrypted format.
     * @see #setConfig(String)
     */
    String getConfig();

    /**
     * @see javax.swing.text.Document#addDocumentListener(DocumentListener)
     */
    void addDocumentListener( DocumentListener listener );
}
