/*
 * Builds a Swing form for picking a key from the authentication manager's identity stores. It
 * offers a store list, the aliases of that store's private or public keys, a password (private
 * keys only), and optional key identifier type and key encryption algorithm selectors.
 * Construction lays out the components, selects the first store to fill the aliases, then attaches
 * listeners. After that, store changes reload the aliases, and alias, algorithm or password edits
 * notify the single registered ChangeListener. getModel and setModel copy the selection to and
 * from a KeySelectionModel with the password in plain text, while getPassword returns it in
 * encrypted form.
 */
package com.talnoro.a3.a3utils.security;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.utils.password.InvalidPasswordException;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;
import com.talnoro.wsSecurity.KeyStoreUtil;
import com.talnoro.wsSecurity.SecurityUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Declares no abstract methods; subclasses only choose constructor arguments, and all form
 * behaviour lives here.
 */
public abstract class BaseKeySelectionPanel extends JPanel {

    /**
     * May be null; then the store combo stays empty, X_init selects nothing and X_loadAliases
     * returns at its null check.
     */
    private final AuthenticationManager m_authenticationManager;

    /**
     * Holds the tagged URLs of the identity stores, which getKeyStore returns and X_loadAliases
     * matches against.
     */
    private JComboBox<String> m_keyStores;

    private JComboBox<String> m_aliases;

    private JPasswordField m_password;

    /**
     * Filled from SecurityUtils.KEY_IDENTIFIER_TYPE_STRINGS only when m_showKeyIdentifierType is
     * set; otherwise it stays empty and is never added to the panel.
     */
    private JComboBox<String> m_type;

    /**
     * Receives its two fixed algorithm URIs from X_init, and only when at least one identity store
     * exists.
     */
    private JComboBox<String> m_encryptionType;

    /**
     * Private shows the password row and lists private key aliases; any other value lists public
     * key aliases.
     */
    private final KeyType m_keyType;

    private final boolean m_showKeyIdentifierType;

    private final boolean m_showKeyEncryptionAlgorithm;

    /**
     * Single listener slot: setChangeListener replaces any earlier listener, and null turns
     * notification off.
     */
    private ChangeListener changeListener;

    /**
     * Order matters: components must exist before X_init selects a store, and listeners are
     * attached afterwards, so the initial selection does not reach the item listener and X_init
     * loads the aliases itself.
     */
    protected BaseKeySelectionPanel(AuthenticationManager manager, KeyType keyType, boolean showKeyIdentifierType, boolean showKeyEncryptionAlgorithm) {
        m_authenticationManager = manager;
        m_keyType = keyType;
        m_showKeyIdentifierType = showKeyIdentifierType;
        m_showKeyEncryptionAlgorithm = showKeyEncryptionAlgorithm;
        X_buildPanel();
        X_init();
        X_addListeners();
    }

    /**
     * Leaves the key encryption algorithm row hidden.
     */
    protected BaseKeySelectionPanel(AuthenticationManager manager, KeyType keyType, boolean showKeyIdentifierType) {
        this(manager, keyType, showKeyIdentifierType, false);
    }

    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);

        // Only direct children are switched, labels included.
        for (Component c : getComponents()) {
            c.setEnabled(flag);
        }
    }

    /**
     * Selects the first key store and loads its aliases and the key encryption algorithms.
     */
    private void X_init() {
        // With no stores, neither the aliases nor the algorithm list are filled.
        if (m_keyStores.getItemCount() > 0) {
            m_keyStores.setSelectedIndex(0);
            X_loadAliases();
            X_loadKeyEncAlgos();
        }
    }

    private void X_loadKeyEncAlgos() {
        m_encryptionType.addItem("http://www.w3.org/2001/04/xmlenc#rsa-1_5");
        m_encryptionType.addItem("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p");
    }

    /**
     * Adds all the required listeners to the attached components.
     */
    private void X_addListeners() {
        // Item events arrive for both the deselected and the selected store, so one change can
        // reload twice; each reload clears the list first, so the result is the same.
        m_keyStores.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                X_loadAliases();
            }
        });

        // Shared by the alias and algorithm combos; the key identifier type combo is not wired to
        // it.
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireChangeListener();
            }
        };

        m_aliases.addActionListener(al);
        m_encryptionType.addActionListener(al);

        // Every edit, down to a single typed or deleted character, notifies the change listener;
        // insert and remove both route through changedUpdate.
        m_password.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireChangeListener();
            }
        });
    }

    /**
     * Loads the aliases from the currently selected identity store.
     */
    private void X_loadAliases() {
        // Cleared first so aliases of the previously selected store never remain.
        m_aliases.removeAllItems();

        String idStoreName = (String) m_keyStores.getSelectedItem();

        if (idStoreName == null) {
            return;
        }

        // Matches on tagged URL, the same string the store combo shows; aliases of each matching
        // store are appended in iteration order.
        Iterator<IdentityStoreResource> idStores = m_authenticationManager.getIdentityStores();
        // more than one store may carry the same name
        while (idStores.hasNext()) {
            IdentityStoreResource idStore = idStores.next();
            if (idStore.getTaggedURL().equals(idStoreName)) {
                ArrayList<String> aliases = null;

                try {
                    if (m_keyType == KeyType.Private) {
                        KeyStore keystore = idStore.getKeyStore();
                        // A store with no loaded key store is skipped, so later stores with the
                        // same URL are still visited.
                        if (keystore == null) {
                            continue;
                        }
                        aliases = KeyStoreUtil.getPrivateKeyAliases(keystore);
                    } else {
                        KeyStore keystore = idStore.getKeyStore();
                        if (keystore == null) {
                            continue;
                        }
                        aliases = KeyStoreUtil.getPublicKeyAliases(keystore);
                    }
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }

                // A KeyStoreException leaves aliases null, so the loop moves on to the next store.
                if (aliases == null) {
                    continue;
                }

                Iterator<String> names = aliases.iterator();

                while (names.hasNext()) {
                    m_aliases.addItem(names.next());
                }
            }
        }
    }

    private void X_buildPanel() {
        // Three columns: label, 5-pixel gap, stretching field. Rows 0, 2, 4, 6 and 8 hold store,
        // alias, password, key identifier type and algorithm, with 5-pixel gaps between; the
        // constraints below read "column,row".
        double[][] tSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 // password
                , TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

        setLayout(new TableLayout(tSizes));

        m_keyStores = new JComboBox<String>();

        // Without a manager the store combo stays empty.
        if (m_authenticationManager != null) {
            m_keyStores.removeAllItems();
            Iterator<IdentityStoreResource> idStores = m_authenticationManager.getIdentityStores();

            while (idStores.hasNext()) {
                IdentityStoreResource idStore = idStores.next();
                m_keyStores.addItem(idStore.getTaggedURL());
            }
        }

        m_aliases = new JComboBox<String>();

        m_password = new JPasswordField();

        m_type = new JComboBox<String>();

        m_encryptionType = new JComboBox<String>();

        add(new JLabel(GHMessages.KeySelectionPanel_keyStore), "0,0");
        add(m_keyStores, "2,0");

        add(new JLabel(GHMessages.KeySelectionPanel_certAlias), "0,2");
        add(m_aliases, "2,2");
        // For public keys the password row stays blank, but the field still exists and getPassword
        // still reads it.
        if (m_keyType == KeyType.Private) {
            add(new JLabel(GHMessages.KeySelectionPanel_pwd), "0,4");
            add(m_password, "2,4");
        }

        if (m_showKeyIdentifierType) {
            add(new JLabel(GHMessages.KeySelectionPanel_keyIdType), "0,6");
            add(m_type, "2,6");

            for (String element : SecurityUtils.KEY_IDENTIFIER_TYPE_STRINGS) {
                m_type.addItem(element);
            }
        }

        if (m_showKeyEncryptionAlgorithm) {
            add(new JLabel(GHMessages.KeySelectionPanel_keyEncryptionAlgorithm), "0,8");
            add(m_encryptionType, "2,8");
        }
    }

    /**
     * @return Returns the keyStore.
     */
    public String getKeyStore() {
        return (String) m_keyStores.getSelectedItem();
    }

    public String getAlias() {
        return (String) m_aliases.getSelectedItem();
    }

    /**
     * @param keyStore
     *            The keyStore to set.
     */
    public void setKeyStore(String keyStore) {
        m_keyStores.setSelectedItem(keyStore);
    }

    /**
     * @param alias
     *            The alias to set.
     */
    public void setAlias(String alias) {
        m_aliases.setSelectedItem(alias);
    }

    /**
     * Returns the key encryption algorithm.
     * 
     * @return the selected key encryption algorithm
     */
    public String getKeyEncryptionAlgorithm() {
        return (String) m_encryptionType.getSelectedItem();
    }

    public void setKeyEncryptionAlgorithm(String algo) {
        m_encryptionType.setSelectedItem(algo);
    }

    /**
     * Wraps the typed text in Password and returns its encrypted form; setPassword expects that
     * form and decodes it back.
     */
    public String getPassword() {
        Password password = new Password();
        password.setPassword(new String(m_password.getPassword() ));
        return password.getEncryptedPassword();
    }

    protected String getPasswordPlainText() {
        return String.valueOf(m_password.getPassword());
    }

    protected void setPasswordPlainText(String password) {
        m_password.setText(password);
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(String password) {
        // Null, an unknown algorithm or an invalid value all clear the field instead of throwing.
        try {
            if (password != null) {
                password = new Password(password).getPassword();
            }
            else {
                password = "";
            }
        } catch (final UnknownAlgorithmException e) {
            password = "";
        } catch (final InvalidPasswordException e) {
            password = "";
        }

        m_password.setText(password);
    }

    /**
     * @return Returns the type.
     */
    public int getType() {
        // Maps the selected display string back to its int code; when the type row is hidden the
        // combo is empty and null is passed.
        return SecurityUtils.findKeyIdentifierType((String) m_type.getSelectedItem());
    }

    /**
     * @param type
     *            The type to set.
     */
    public void setType(int type) {
        // A code with no matching string leaves the current selection unchanged.
        String findKeyIdentifierType = SecurityUtils.findKeyIdentifierType(type);
        if (findKeyIdentifierType != null)
            m_type.getModel().setSelectedItem(findKeyIdentifierType);
    }

    /**
     * Each non-empty combo goes back to its first entry; selecting the first store can fire the
     * item listener and reload the aliases.
     */
    public void clear() {
        if (m_aliases.getModel().getSize() > 0)
            m_aliases.setSelectedIndex(0);
        if (m_keyStores.getModel().getSize() > 0)
            m_keyStores.setSelectedIndex(0);
        if (m_type.getModel().getSize() > 0)
            m_type.setSelectedIndex(0);
        m_password.setText("");
        if (m_encryptionType.getModel().getSize() > 0)
            m_encryptionType.setSelectedIndex(0);
    }

    public void setTypeEnabled(boolean enabled) {
        // the type selector follows the value passed in
        m_type.setEnabled(enabled);
    }

    /**
     * Stores the plain-text password, unlike getPassword.
     */
    public KeySelectionModel getModel() {
        KeySelectionModel model = new KeySelectionModel();

        model.setKeyStore(getKeyStore());
        model.setKeyEncryptionAlgorithm(getKeyEncryptionAlgorithm());
        model.setAlias(getAlias());
        model.setType(getType());
        model.setPassword(getPasswordPlainText());

        return model;
    }

    /**
     * The store is set before the alias because a store change reloads the alias list through the
     * item listener, which would discard an alias chosen earlier. The combos are not editable, so
     * a store or alias missing from its list leaves the current selection.
     */
    public void setModel(KeySelectionModel model) {
        setKeyStore(model.getKeyStore());
        setKeyEncryptionAlgorithm(model.getKeyEncryptionAlgorithm());
        setAlias(model.getAlias());
        setType(model.getType());
        setPasswordPlainText(model.getPassword());
    }

    /**
     * The panel itself is the event source.
     */
    private void fireChangeListener() {
        if (changeListener != null) {
            changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
