/*
 * Wraps a ConnectionPanel in a titled border and adds a maximum-connections field above it,
 * producing DbConnectionPoolParameters. The constructor builds the inner panel (filled from params
 * when they are given), lays it out and wires listeners before setting the max field, so setting
 * that field already fires contentEdited. Edits in the inner panel are relayed by firing this
 * panel's own contentEdited property, letting containers watch a single component. getParameters
 * copies every value from the inner panel's parameters into a new pool object and adds the
 * max-connections text.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.jdbc.DbConnectionParameters;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GHTextComponent;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * General UI to present an editable database connection pool panel.
 */
public class ConnectionPoolPanel extends JPanel
{

	private static final long serialVersionUID = 1L;

	public final static String CONTENT_EDITED_PROPERTY = "contentEdited";


	protected ConnectionPanel m_connectionPanel = null;
	/**
	 * Kept as text: whatever is typed, including an empty string, goes to the pool parameters as
	 * it stands.
	 */
	protected GHTextComponent m_jtfMaxConnections;


	/**
	 * Create the panel, filled from the given parameters if they are not null,
	 * otherwise blank.
	 */
	public ConnectionPoolPanel(DbConnectionPoolParameters params, final ComponentProvider provider, final DbZOSConfigPanel zosSettingsPanel, final SslPanel sslPanel, final Supplier<ProxyExtension.ProxyDefinition> proxySupplier) {
		if ( params != null ) {
			// The pool parameters are handed to the ConnectionPanel constructor that takes
			// DbConnectionParameters, so the connection fields are filled from them.
			m_connectionPanel = new ConnectionPanel( params, provider, zosSettingsPanel, sslPanel, proxySupplier );
		}
		else {
			m_connectionPanel = new ConnectionPanel( provider, zosSettingsPanel, sslPanel, proxySupplier );
		}

		layoutPanel(provider);

		X_addListeners();

		// A missing or empty maximum defaults to "1"; a stored value of, for example, "5" is shown
		// unchanged.
		if (params != null && !StringUtils.isEmptyOrNull( params.getMaxConnections() ) ) {
			m_jtfMaxConnections.setText( params.getMaxConnections() );
		}
		else {
			m_jtfMaxConnections.setText( "1" );
		}
	}


    /**
     * Return the database connection parameters for the database values entered
     */
    public DbConnectionPoolParameters getParameters()
    {
    	// All connection values, including the SSL and proxy settings, are gathered once by the
    	// inner panel.
    	DbConnectionParameters params = m_connectionPanel.getParameters();
    	String maxConnections = "1";
    	try {
    		maxConnections = m_jtfMaxConnections.getText();
    	}
    	catch ( NumberFormatException e ) {
    	}

        // A new pool object is built field by field from the inner parameters, rather than by
        // converting them, so the max-connections value can be added.
        DbConnectionPoolParameters dbcPoolParms = new DbConnectionPoolParameters(
        		params.getDriverClass(),
        		params.getURL(),
        		params.getUser(),
        		params.getPassword(),
        		params.getSchema(),
        		maxConnections,
        		params.getHostAlias(),
        		params.getSubSysIds(),
        		params.isZosEnvOption(),
        		params.getDpsURL(),
        		params.getDpsUsername(),
        		params.getDpsPassword(),
        		params.getDpsSsl(),
        		params.isDpsOption());

        // SSL settings are copied only when present, otherwise the pool object keeps its own
        // default.
        if(params.getSslSettings() != null) {
            dbcPoolParms.setSslSettings(params.getSslSettings());
        }
        // The proxy flag and definition are copied as the inner panel set them from its supplier.
        dbcPoolParms.setUseProxy(params.isUseProxy());
        dbcPoolParms.setProxyDefinition(params.getProxyDefinition());
        return dbcPoolParms;
    }


    /**
     * Returns the value entered for the database driver
     */
    public String getCurrentDriver()
    {
    	return m_connectionPanel.getCurrentDriver();
    }


    public void addDriverListener(ActionListener listener)
    {
    	m_connectionPanel.addDriverListener(listener);
    }


	/**
	 * Lay out the components...
	 */
	protected void layoutPanel(final ComponentProvider provider)
	{
		// The connection panel fills CENTER and the one-row max-connections panel sits in NORTH,
		// so the max field appears above the connection fields.
		setLayout(new BorderLayout());

		Border b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), GHMessages.ConnectionPoolPanel_connParam);
		m_connectionPanel.setBorder(b);
		add(m_connectionPanel, BorderLayout.CENTER);

		// Five columns give 5-pixel gutters around a preferred-width label and a filling field;
		// there is a single preferred-height row.
		double[][] dims =
			{
				{ 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, // Columns
				{ 5, TableLayout.PREFERRED, 5 }
			};

		JPanel maxConnPanel = new JPanel(new TableLayout(dims));

		// Create label max connections.
		maxConnPanel.add(new JLabel(GHMessages.ConnectionPoolPanel_maxNumConns), "1,1");

		// Create max connections text box.
		m_jtfMaxConnections = provider.createJTextComponent();
		maxConnPanel.add(m_jtfMaxConnections.asComponent(), "3,1");

		add(maxConnPanel, BorderLayout.NORTH);
	}


    /**
     * Add listeners to the UI elements to notify listeners when the UI values have been edited
     */
	private void X_addListeners()
    {
        // Listens only to the inner panel's contentEdited property and fires the same-named
        // property from this panel, so outer listeners need to register here only.
        m_connectionPanel.addPropertyChangeListener(ConnectionPanel.CONTENT_EDITED_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent ev) {
				X_fireContentEdited();
			}
        });

        // Any change to the max-connections text counts as an edit.
        m_jtfMaxConnections.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                X_fireContentEdited();
            }

            public void insertUpdate(DocumentEvent e) {
                X_fireContentEdited();
            }

            public void removeUpdate(DocumentEvent e) {
                X_fireContentEdited();
            }
        });

	}


	/**
	 * Notify any listeners that the contents has been edited
	 */
	private void X_fireContentEdited()
	{
	    firePropertyChange(CONTENT_EDITED_PROPERTY, false, true);
	}
}
