package com.talnoro.ssl.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.ssl.SslSettings;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits {@link SslSettings}: a "use SSL" box, and the identity stores of an
 * {@link AuthenticationManager} to pick the trusted server certificates and the client
 * certificates from. The store lists are enabled only while SSL is on.
 */
public class SslPanel {

    /**
     * An entry of a store list: a store's ID, shown by the store's tagged URL.
     */
    private static final class StoreItem {

        private final String m_id;
        private final String m_display;

        StoreItem(String id, String display) {
            m_id = id;
            m_display = display;
        }

        @Override
        public String toString() {
            return m_display;
        }
    }

    private final JPanel m_editor;
    private final JCheckBox m_useSsl = new JCheckBox(GHMessages.DbZOSConfigPanel_useSSL);
    private final JLabel m_trustStoreLabel = new JLabel(GHMessages.DbZOSConfigPanel_serverCertificatesToTrust);
    private final JComboBox<StoreItem> m_trustStore = new JComboBox<StoreItem>();
    private final JLabel m_identityStoreLabel = new JLabel(GHMessages.DbZOSConfigPanel_clientIdentitiesToGiveToServer);
    private final JComboBox<StoreItem> m_identityStore = new JComboBox<StoreItem>();
    private boolean m_enabled = true;

    /**
     * @param authenticationManager gives the identity stores to pick from
     */
    public SslPanel(AuthenticationManager authenticationManager) {
        StoreItem none = new StoreItem(null, GHMessages.DbZOSConfigPanel_noneIdentity);
        m_trustStore.addItem(none);
        m_identityStore.addItem(none);
        Iterator<IdentityStoreResource> stores = authenticationManager.getIdentityStores();
        while (stores.hasNext()) {
            IdentityStoreResource store = stores.next();
            StoreItem item = new StoreItem(store.getId(), store.getTaggedURL());
            m_trustStore.addItem(item);
            m_identityStore.addItem(item);
        }

        double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        m_editor = new JPanel(new TableLayout(size));
        m_editor.add(m_useSsl, "0,0,2,0"); //$NON-NLS-1$
        m_editor.add(m_trustStoreLabel, "0,2"); //$NON-NLS-1$
        m_editor.add(m_trustStore, "2,2"); //$NON-NLS-1$
        m_editor.add(m_identityStoreLabel, "0,4"); //$NON-NLS-1$
        m_editor.add(m_identityStore, "2,4"); //$NON-NLS-1$

        m_useSsl.addItemListener(e -> updateEnabledState());
        updateEnabledState();
    }

    /**
     * @return the component that shows the settings
     */
    public JComponent getEditor() {
        return m_editor;
    }

    /**
     * Shows the settings; null shows settings without SSL. A store ID that is not in the lists
     * shows as none.
     */
    public void setValue(SslSettings settings) {
        SslSettings shown = settings == null ? new SslSettings() : settings;
        m_useSsl.setSelected(shown.isUseSsl());
        select(m_trustStore, shown.getClientTrustStoreId());
        select(m_identityStore, shown.getClientIdentityStoreId());
    }

    /**
     * @return the settings shown
     */
    public SslSettings getValue() {
        return new SslSettings(m_useSsl.isSelected(), selectedId(m_trustStore), selectedId(m_identityStore));
    }

    /**
     * @return whether the "use SSL" box is ticked
     */
    public boolean isSSLEnabled() {
        return m_useSsl.isSelected();
    }

    /**
     * Enables or disables the whole panel; when enabled, the store lists follow the "use SSL" box.
     */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
        m_editor.setEnabled(enabled);
        m_useSsl.setEnabled(enabled);
        updateEnabledState();
    }

    /**
     * @param listener told when the "use SSL" box is ticked or cleared by the user
     */
    public void addActionListener(ActionListener listener) {
        m_useSsl.addActionListener(listener);
    }

    private void updateEnabledState() {
        boolean storesEnabled = m_enabled && m_useSsl.isSelected();
        m_trustStoreLabel.setEnabled(storesEnabled);
        m_trustStore.setEnabled(storesEnabled);
        m_identityStoreLabel.setEnabled(storesEnabled);
        m_identityStore.setEnabled(storesEnabled);
    }

    private static void select(JComboBox<StoreItem> combo, String id) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (Objects.equals(combo.getItemAt(i).m_id, id)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        combo.setSelectedIndex(0);
    }

    private static String selectedId(JComboBox<StoreItem> combo) {
        return ((StoreItem) combo.getSelectedItem()).m_id;
    }
}
