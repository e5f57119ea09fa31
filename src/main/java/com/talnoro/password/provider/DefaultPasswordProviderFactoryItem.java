/*
 * Built-in password provider entry whose id comes from DefaultEncryptAlgorithm. It decrypts
 * directly with that algorithm rather than through a factory-created provider, and its GUI is a
 * tag-aware password panel. The GUI reads and writes the encrypted form: setConfig decrypts stored
 * text into the field and getConfig encrypts the field's current text.
 */
package com.talnoro.password.provider;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.PasswordWithTagAwarePanelFactory;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel;
import com.talnoro.utils.password.DefaultEncryptAlgorithm;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.CoreException;

public class DefaultPasswordProviderFactoryItem extends PasswordProviderRegistry.PasswordProviderFactoryItem {

    private final TagDataStore tagDataStore;

    public DefaultPasswordProviderFactoryItem(TagDataStore tds) throws CoreException {
        super(new DefaultEncryptAlgorithm().getId(), GHMessages.PasswordProvider_Default, tds);
        this.tagDataStore = tds;

    }

    @Override
    public String decrypt( String encryptedText ) {
        // Overriding decrypt and createGUI keeps this item off the base getProvider path, which
        // needs a factory that this item's constructor never sets.
        return new DefaultEncryptAlgorithm().decrypt(encryptedText);
    }

    @Override
    public PasswordProviderGUI createGUI() {
        return new DefaultPasswordProviderGUI(tagDataStore);
    }

    /**
     * The default implementation of the password widget.
     */
    private class DefaultPasswordProviderGUI implements PasswordProviderGUI {

        private final PasswordWithTagAwarePanel passwordField;
        private final JPanel panel = new JPanel(new BorderLayout()) {

            @Override
            public void setEnabled( final boolean enabled ) {
                super.setEnabled(enabled);
                for (Component cp : getComponents()) {
                    cp.setEnabled(enabled);
                }
            }
        };

        public DefaultPasswordProviderGUI(TagDataStore tds) {
            passwordField = PasswordWithTagAwarePanelFactory.create(tds);
            panel.add(passwordField, BorderLayout.NORTH);
        }

        @Override
        public JComponent getComponent() {
            return panel;
        }

        @Override
        public void setConfig( String config ) {
            // Blank, null or the literal text "null" all clear the field instead of being
            // decrypted.
            if (StringUtils.isBlankOrNull(config) || "null".equals(config)) {
                passwordField.setText("");
            } else {
                passwordField.setText(new DefaultEncryptAlgorithm().decrypt(config));
            }
        }

        @Override
        public String getConfig() {
            // getPassword gives a char array, which is turned into a String and encrypted afresh
            // on every call.
            return new DefaultEncryptAlgorithm().encrypt(new String(passwordField.getPassword()));
        }

        @Override
        public void addDocumentListener( DocumentListener listener ) {
            // Attached to the inner field's document, so each keystroke in the password box
            // reaches the listener.
            passwordField.getPasswordField().getDocument().addDocumentListener(listener);
        }

    }

}
