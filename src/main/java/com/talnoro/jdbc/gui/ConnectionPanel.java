/*
 * Builds a Swing form for editing one database connection: an editable driver combo box whose
 * editor is a provider-made text component, plus URL, user, password and schema fields laid out on
 * a TableLayout grid. The constructors lay out the widgets and wire the listeners first, then
 * optionally fill the fields from a DbConnectionParameters through setFieldValues. getParameters
 * reads the fields back, re-encodes the URL host, and merges in the optional ZOS panel, the SSL
 * panel and the proxy supplier. Choosing a driver writes that driver's URL template into the URL
 * field, toggles sibling tabs and the schema field, and every edit fires a contentEdited property
 * change so that containers can track changes.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.jdbc.DbConnectionParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.licence.Product;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * General UI to present an editable database connection panel.
 */
public class ConnectionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only when the stored password config cannot be turned back into a Password in
	 * getParameters.
	 */
	private final static Logger logger = Logger.getLogger(ConnectionPanel.class.getName());

    /**
     * Fired with old value false and new value true; the two values always differ, so every call
     * really fires the event.
     */
    public final static String CONTENT_EDITED_PROPERTY = "contentEdited";

    private GHTextComponent m_jtfURL;
    private GHTextComponent m_jtfUser;
    private JPasswordProviderField m_jpfPassword;
    private GHTextComponent m_jtfSchema;
    private JComboBox<DriverTemplate> m_jcbDriver;
    /**
     * This is the editor text of m_jcbDriver, so getCurrentDriver reads the typed or shown driver
     * text from here rather than from the combo's selected item.
     */
    private GHTextComponent m_jtcDriver;
    /**
     * Holds the SSL settings last loaded by setFieldValues or last read from m_dbSslPanel by
     * getParameters.
     */
    private SslSettings m_sslSettings;

    /**
     * Either panel may be null; setFieldValues, getParameters and X_enableZOSConfiguration check
     * for null before using it.
     */
    private final DbZOSConfigPanel m_zosConfigPanel;
    private final SslPanel m_dbSslPanel;

    private JLabel m_jlSchema;

    /**
     * Queried on every getParameters call; a null result means no proxy is used.
     */
    private final Supplier<ProxyExtension.ProxyDefinition> m_proxySupplier;

    /**
     * Create an empty panel - no connection parameters have been provided,
     * i.e. a blank canvas.
     */
    public ConnectionPanel(final ComponentProvider provider, final DbZOSConfigPanel zosConfigPanel, final SslPanel sslPanel, final Supplier<ProxyExtension.ProxyDefinition> proxySupplier) {
    	m_zosConfigPanel = zosConfigPanel;
    	m_dbSslPanel = sslPanel;
    	m_proxySupplier = proxySupplier;
        // The final fields must be assigned before this call, because X_addListeners reads
        // m_dbSslPanel.
        initConnectionPanel(provider);
    }

    /**
     * Create a panel and set the database driver, database URL, user, password
     * and schema from the DbConnectionParameters.
     */
    public ConnectionPanel(DbConnectionParameters connection, final ComponentProvider provider, final DbZOSConfigPanel zosConfigPanel, final SslPanel sslPanel, final Supplier<ProxyExtension.ProxyDefinition> proxySupplier) {
        this(provider, zosConfigPanel, sslPanel, proxySupplier);
        // Delegating first guarantees the widgets exist, because setFieldValues dereferences them
        // directly.
        setFieldValues(connection);
    }

    /**
     * Initialises the connection panel - lay out any components and add
     * listeners.
     */
    private void initConnectionPanel(final ComponentProvider provider) {
        // m_driverList is already filled by its initializer here, since field initializers run
        // before the constructor body.
        X_layoutComponents(provider);
        X_addListeners();
        // Runs after the listeners are wired, so the initial template URL fires contentEdited, but
        // no outside listener can be registered while the constructor is still running.
        X_setURLText();
    }

    /** the list of database drivers supported for connection */
    private DriverTemplate[] m_driverList = DriverTemplate.getTemplates();

    /**
     * Set the list of possible driver templates for the connection panel.  If
     * the panel has not yet been laid out, the list is retained until it is
     * laid out, then the combo box model is set, otherwise the model is
     * changed immediately.
     */
    public void setDriverList(DriverTemplate[] driverList) {
        m_driverList = driverList;
        if (m_jcbDriver != null) {
            // A new DefaultComboBoxModel selects its first element when the array is non-empty, so
            // the earlier selection is replaced.
            m_jcbDriver.setModel(new DefaultComboBoxModel<>(m_driverList));
        }
    }

    /**
     * Set all the UI fields with the values from the connection parameters
     */
    private void setFieldValues(DbConnectionParameters connection) {
        // A null or empty driver class selects the empty string, which the editable combo shows as
        // blank text.
        if (connection.getDriverClass() == null || connection.getDriverClass().equals("")) {
            m_jcbDriver.setSelectedItem("");
        } else {
            /*
             * need to check to see if the selected item is one of the
             * supported items
             */
            DriverTemplate drv = getMatchingDriver(connection.getDriverClass());
            if (drv == null) {
                // An unknown driver class is still shown as a raw string, because an editable
                // combo accepts items that are not in its model.
                m_jcbDriver.setSelectedItem(connection.getDriverClass());
            } else {
                // Changing the selection fires the combo's action listener, which overwrites the
                // URL with the template; the stored URL is therefore set afterwards so that it
                // wins.
                m_jcbDriver.setSelectedItem(drv);
            }
        }
        // decode the host name in the URL
        m_jtfURL.setText(IDNUtils.decodeHostWithinURI(connection.getURL()));
        m_jtfUser.setText(connection.getUser());
        // The field is given the encrypted password config, which getParameters later turns back
        // into a Password.
        m_jpfPassword.setPasswordConfig(connection.getPassword().getEncryptedPassword());
        m_jtfSchema.setText(connection.getSchema());
        // If these settings are null, the SSL panel keeps whatever value it already shows.
        m_sslSettings = connection.getSslSettings();
        if (m_sslSettings != null & m_dbSslPanel != null) {
            m_dbSslPanel.setValue(m_sslSettings);
        }

        if(m_zosConfigPanel != null){
        	m_zosConfigPanel.setFieldValues(connection);
        }
    }

    /**
     * Does a linear, case-insensitive scan of m_driverList by driver class and returns the first
     * match, or null if none matches; for example "a.B" matches a template whose class is "A.b".
     */
    private DriverTemplate getMatchingDriver(final String driverClass) {
        for (DriverTemplate element : m_driverList) {
            if (element.getDriverClass().equalsIgnoreCase(driverClass)) {
                return element;
            }
        }

        return null;
    }

    /**
     * Set all the UI fields with the values from the given connection
     * parameters
     */
    public void setParameters(DbConnectionParameters params) {
        setFieldValues(params);
    }

    /**
     * Return the database connection parameters for the database values
     * entered
     */
    public DbConnectionParameters getParameters(){

        // If the config names an unknown algorithm, the failure is logged and pwd stays null, and
        // null is then passed on to the parameters.
        Password pwd = null;
        try {
			pwd = new Password(this.m_jpfPassword.getPasswordConfig());
		} catch (UnknownAlgorithmException e) {
			logger.log(Level.SEVERE, "Algorithm is not defined.", e);
		}
        DbConnectionParameters dbcParms;
        // With a ZOS panel present, the long constructor also carries the host aliases,
        // subsystems, DPS settings and option flags; otherwise the five-argument form is used.
        if(m_zosConfigPanel != null){
        	dbcParms = new DbConnectionParameters(getCurrentDriver(), IDNUtils.encodeHostWithinURI(m_jtfURL.getText()), m_jtfUser.getText(), pwd, m_jtfSchema.getText(), m_zosConfigPanel.getHostnameAliasList(),
        			m_zosConfigPanel.getSubsystemList(), m_zosConfigPanel.hasZOSConfiguration(), m_zosConfigPanel.getURL(), m_zosConfigPanel.getUsername(), m_zosConfigPanel.getPassword(), m_zosConfigPanel.getSslSettings(), m_zosConfigPanel.isProfileServiceSelected());
        } else {
        	dbcParms = new DbConnectionParameters(getCurrentDriver(), IDNUtils.encodeHostWithinURI(m_jtfURL.getText()), m_jtfUser.getText(), pwd, m_jtfSchema.getText());
        }
        if (m_dbSslPanel != null) {
            // set ssl values
            m_sslSettings = m_dbSslPanel.getValue();
            dbcParms.setSslSettings(m_sslSettings);
        }
        // The supplier is called twice; use-proxy is set to true exactly when it returns non-null.
        dbcParms.setUseProxy(m_proxySupplier.get() != null);
        dbcParms.setProxyDefinition(m_proxySupplier.get());
        return dbcParms;
    }

    /**
     * Returns the value entered for the database driver
     */
    public String getCurrentDriver() {
        // Starts from the editor text. If that text equals a template's toString, which is the
        // label the editor shows for a chosen template, the template's driver class is returned.
        // Otherwise the typed text is returned unchanged as a custom driver class.
        String driver = m_jtcDriver.getText();

        for (DriverTemplate element : m_driverList) {
            if (element.toString().equals(driver)) {
                driver = element.getDriverClass();
                break;
            }
        }

        return driver;
    }

    public void addDriverListener(ActionListener listener) {
        // The listener is attached directly to the combo, so it also fires on programmatic
        // selection changes such as those made by setFieldValues.
        m_jcbDriver.addActionListener(listener);
    }

    // ----------------------------------------------------- private methods

    /**
     * Lay out the components...
     */
    private void X_layoutComponents(final ComponentProvider provider) {

        // The combo box selects the first template, if there is one, and its editor is replaced by
        // ConnectionEditor over a provider text component. Making the combo editable lets users
        // type driver classes that are not in the list.
        m_jcbDriver = new JComboBox<>(m_driverList);
        m_jtcDriver = provider.createInternalJTextComponent(m_jcbDriver);
        m_jcbDriver.setEditor(new ConnectionEditor(m_jtcDriver));
        m_jcbDriver.setEditable(true);

        m_jtfURL = provider.createJTextComponent();

        m_jtfUser = provider.createJTextComponent();
        m_jpfPassword = new JPasswordProviderField();
        m_jtfSchema = provider.createJTextComponent();
        m_jlSchema = new JLabel(GHMessages.DbStubPanel_dbSchema);

        // Columns are 5-pixel gutters around a preferred-width label column and a filling field
        // column. Rows are preferred-height rows separated by 5-pixel gaps. Constraints are given
        // as "column,row", so "3,5" means the field column in the third content row.
        double[][] dimensions =
                {
                        { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
                        { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                                TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } };

        setLayout(new TableLayout(dimensions));

        add(new JLabel(GHMessages.ConnectionPanel_driver), "1,1");
        add(m_jcbDriver, "3,1");
        add(new JLabel(GHMessages.ConnectionPanel_dbUrl), "1,3");
        add(m_jtfURL.asComponent(), "3,3");
        add(new JLabel(GHMessages.ConnectionPanel_userName), "1,5");
        add(m_jtfUser.asComponent(), "3,5");
        add(new JLabel(GHMessages.ConnectionPanel_password), "1,7");
        add(m_jpfPassword, "3,7");
        add(m_jlSchema, "1,9");
        add(m_jtfSchema.asComponent(), "3,9");
        // Runs once the schema label exists, so the schema state matches the initially selected
        // template.
        setSchemaEnabled();
    }

	private void setSchemaEnabled() {
		// Index -1 means typed text rather than a listed template. That case, and any template
		// other than the two MSSQL ones, keeps the schema enabled.
		int index = m_jcbDriver.getSelectedIndex();
		boolean enabled = true;
		if (index > -1){
			DriverTemplate driver = m_jcbDriver.getItemAt(index);
			if(driver == DriverTemplate.MSSQL_JTDS || driver == DriverTemplate.MSSQL){
				enabled = false;
				// Clearing the text fires the schema document listener, so disabling the schema
				// also reports an edit.
				m_jtfSchema.setText(null);
			}
		}
		m_jtfSchema.getTextComponent().setEditable(enabled);
		m_jtfSchema.getTextComponent().setEnabled(enabled);
		m_jlSchema.setEnabled(enabled);
	}

    /**
     * Add listeners to the UI elements to notify listeners when the UI values
     * have been edited
     */
    private void X_addListeners() {

        // whenever the driver combobox changes, set the new url template
        // into the url text box
        m_jcbDriver.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The URL template is written first, then the edit is reported, then the tab and
                // schema states are updated from the same selection.
                X_setURLText();
                X_fireContentEdited();
                String dbDriverClass = null;
                Object selectedItem = m_jcbDriver.getSelectedItem();
                if(selectedItem != null){
                	if(selectedItem instanceof DriverTemplate){
                		dbDriverClass = ((DriverTemplate)selectedItem).getDriverClass();
                	} else {
                		// Non-template items are the raw strings set by setFieldValues or typed
                		// into the editor.
                		dbDriverClass = (String)selectedItem;
                	}
                }
                // Calling equals on the constant's class means a null dbDriverClass simply yields
                // false. ZOS configuration is enabled only for the IBM_DB2 driver class, and only
                // when the Product check returns false.
                if(DriverTemplate.IBM_DB2.getDriverClass().equals(dbDriverClass) && !Product.getProduct().isHCL()){
                	X_enableZOSConfiguration(true);
                } else {
                	X_enableZOSConfiguration(false);
                }
                // Runs last so that the schema field follows the new selection.
                setSchemaEnabled();
            }
        });

        // A single listener is shared by the URL, user and schema documents; any insert, removal
        // or attribute change counts as an edit.
        DocumentListener dl = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                X_fireContentEdited();
            }

            public void insertUpdate(DocumentEvent e) {
                X_fireContentEdited();
            }

            public void removeUpdate(DocumentEvent e) {
                X_fireContentEdited();
            }
        };

        KeyAdapter ka = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                X_fireContentEdited();
            }
        };
        m_jtfURL.getDocument().addDocumentListener(dl);
        m_jtfUser.getDocument().addDocumentListener(dl);
        // The password field gets a key listener rather than a document listener, so every key
        // press counts as an edit, including keys such as arrows that change nothing.
        m_jpfPassword.addKeyListener(ka);
        m_jtfSchema.getDocument().addDocumentListener(dl);

        // Key presses in the driver editor count as edits even before the selection changes.
        m_jcbDriver.getEditor().getEditorComponent().addKeyListener(ka);
        // EditNotifier calls X_fireContentEdited whenever the SSL panel's editor reports a change.
        if (m_dbSslPanel != null) {
            EditNotifier.create(() -> X_fireContentEdited(), m_dbSslPanel.getEditor(), true);
        }
    }

    /**
     * Notify any listeners that the contents has been edited
     */
    private void X_fireContentEdited() {
        firePropertyChange(CONTENT_EDITED_PROPERTY, false, true);
    }

    private void X_enableZOSConfiguration(boolean enabled) {
    	if(m_zosConfigPanel != null){
    		// enableZOSConfigTabsByEnv runs before the ZOS panel itself is enabled or disabled.
    		m_zosConfigPanel.enableZOSConfigTabsByEnv();
    		// The tab state changes only when this panel sits exactly three parents below a
    		// JTabbedPane. In that case, tab index 1 is toggled in the ZOS branch and tab index 2
    		// in the SSL branch; otherwise the tabs are left as they are.
    		if (getParent() != null && getParent().getParent() != null && getParent().getParent().getParent() instanceof JTabbedPane) {
    			((JTabbedPane)getParent().getParent().getParent()).setEnabledAt(1, enabled);
    		}
    		m_zosConfigPanel.setEnabled(enabled);
    	}
    	if(m_dbSslPanel != null && getParent() != null && getParent().getParent() != null && getParent().getParent().getParent() instanceof JTabbedPane) {
    		((JTabbedPane)getParent().getParent().getParent()).setEnabledAt(2, enabled);
    	}
    }

    /**
     * Sets the URL template into the URL textfield
     */
    private void X_setURLText() {
        // Only a template supplies a URL; a typed driver string leaves the URL field untouched.
        if ((m_jcbDriver.getSelectedItem() != null) && (m_jcbDriver.getSelectedItem() instanceof DriverTemplate)) {
            DriverTemplate dt = (DriverTemplate)m_jcbDriver.getSelectedItem();
            m_jtfURL.setText(dt.getTemplate());
        }
    }


    /**
     * A Combo box editor that uses an external text component
     */
    private class ConnectionEditor implements ComboBoxEditor {
        private GHTextComponent m_textComponent = null;
        /**
         * addActionListener refuses duplicates, so each listener is notified once per Enter press.
         */
        private final ArrayList<ActionListener> m_listeners = new ArrayList<ActionListener>();
        /**
         * This is the object last passed to setItem; getItem returns it rather than the current
         * text, so typed text reaches callers only through getCurrentDriver.
         */
        private Object m_item;

        /**
         * Sets the text component with which we want to back the combox editor
         *
         * @param textComponent
         *            Any non-null text component.
         */
        public ConnectionEditor(GHTextComponent textComponent) {

            m_textComponent = textComponent;
            // An empty border of 1 pixel at the top and 3 at the left insets the text inside the
            // combo box.
            m_textComponent.asComponent().setBorder(BorderFactory.createEmptyBorder(1, 3, 0, 0));

            /* set up the enter listener */

            KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            // Enter is bound in the component's focused input map. It notifies every registered
            // listener with the command "enter" and this editor as the source.
            m_textComponent.asComponent().getInputMap().put(stroke, "stopEditing");
            m_textComponent.asComponent().getActionMap().put("stopEditing", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
                    for (ActionListener listener : m_listeners) {
                        listener.actionPerformed(new ActionEvent(ConnectionEditor.this, ActionEvent.ACTION_PERFORMED,
                                "enter"));
                    }
                }
            });
        }

        public void addActionListener(ActionListener l) {
            if (!m_listeners.contains(l))
                m_listeners.add(l);
        }

        public Component getEditorComponent() {
            return m_textComponent.asComponent();
        }

        public Object getItem() {
            return m_item;
        }

        public void removeActionListener(ActionListener l) {
            m_listeners.remove(l);
        }

        public void selectAll() {
            m_textComponent.getTextComponent().selectAll();
        }

        public void setItem(Object anObject) {
            m_item = anObject;
            // A null item shows as empty text. Otherwise toString is shown, which for a template
            // is the label that getCurrentDriver maps back to its driver class.
            m_textComponent.setText((m_item == null) ? "" : anObject.toString());
        }

    }
}
