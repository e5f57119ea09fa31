/*
 * Edits the connection settings for an embedded repository database, exposing only host and port
 * fields; user, password and driver class are fixed constants. The host and port fields are
 * created in layoutComponents, so addListeners, parseURL and buildURL rely on it having run first.
 * parseURL splits an incoming URL into the two fields, and outgoing URLs are rebuilt from them
 * through DEFAULT_URL_TEMPLATE.
 */
package com.talnoro.jdbc.embedded;

import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.jdbc.gui.AbstractConnectionPanel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.a3.a3GUI.ComponentProvider;

import info.clearthought.layout.TableLayout;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public final class EmbeddedRepositoryConnectionPanel extends AbstractConnectionPanel {
	
	private static final String DEFAULT_URL_TEMPLATE = "jdbc:mysql://%s:%s/greenhat";
	public static final String DEFAULT_PASSWORD = "<PASSWORD>";
	public static final String DEFAULT_USER = "ghtuser";
	
	private static final String DEFAULT_HOST = "localhost";
	private static final String DEFAULT_PORT = "3306"; 
	
	private GHTextComponent m_jtHost;
	private GHTextComponent m_jtPort;
	
	public EmbeddedRepositoryConnectionPanel( final DbConnectionPoolParameters params, final ComponentProvider provider, TagDataStore tagDataStore ) {
		super(tagDataStore);
		
		init( params, provider );
	}
	
	@Override
	protected void layoutComponents(ComponentProvider provider) {
		
        // There are three columns (label, 5-pixel gap, stretching field) and three rows (field,
        // 5-pixel gap, field); the "col,row" strings below place components in those cells.
        final double[][] dimensions = {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}};
        getComponent().setLayout(new TableLayout(dimensions));
		
        m_jtHost = provider.createJTextComponent();
        m_jtPort = provider.createJTextComponent();
        
        getComponent().add(new JLabel("Host Name"), "0,0");
        getComponent().add(m_jtHost.asComponent(), "2,0");
        getComponent().add(new JLabel("Port"), "0,2");
        getComponent().add(m_jtPort.asComponent(), "2,2");

	}
	
	@Override
	protected void addListeners() {
		final KeyAdapter ka = new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				// Every key release in either field reports an edit.
				fireContentEdited( );
			}
		};
		
		m_jtHost.getTextComponent().addKeyListener(ka);
		m_jtPort.getTextComponent().addKeyListener(ka);
	}
	
	private void parseURL( final String url ) {
		int start = url.indexOf( "//" );
		if (start < 0) {
			return;
		}
		
		String sub = url.substring( start + 2);
		start = sub.indexOf(':');
		// The first ':' and '/' after "//" are used; a '/' before the ':' means there is no
		// host:port pair to read.
		final int end = sub.indexOf('/');
		if (start < 0 || end < 0 || end < start) {
			return;
		}
		
		final String host = sub.substring(0, start);
		final String port = sub.substring(start + 1, end);
		
		if ( host.length() < 1 || port.length() < 1) {
			return;
		}
		
		m_jtHost.setText( host );
		m_jtPort.setText( port );
	}

	@Override
	protected String getDriverClass() {
	    return DriverTemplate.MY_SQL.getDriverClass();
	}

	@Override
	protected String getURLTemplate() {
	    return DriverTemplate.MY_SQL.getTemplate();
	}
	
	@Override
	protected String getPassword() {
		return DEFAULT_PASSWORD;
	}

	@Override
	protected String getURL() {
		return buildURL();
	}
	
	@Override
	protected String getUser() {
		return DEFAULT_USER;
	}
	
	/**
	 * The password is a fixed constant, so a supplied one is ignored; setUser below ignores its
	 * argument in the same way.
	 */
	@Override
	protected void setPassword(String password) {		
	}

	@Override
	protected void setURL(String url) {
		parseURL( url );		
	}

	@Override
	protected void setUser(String username) {
		
	}
	
	@Override
	public void setDefaultValues() {
		m_jtHost.setText(DEFAULT_HOST);
		m_jtPort.setText(DEFAULT_PORT);
	}
	
	private String buildURL( ) {
		return buildURL( m_jtHost.getText().trim(), m_jtPort.getText().trim() );
	}
	
	private static String buildURL( final String host, final String port ) {
		return String.format( DEFAULT_URL_TEMPLATE, host, port  );
	}
	
	/**
	 * Checks if this panel is suitable to display these parameters
	 */
	public static boolean isCompatible( DbConnectionPoolParameters params ) {
		// The panel claims only parameters that carry DEFAULT_USER, DEFAULT_PASSWORD and the
		// MY_SQL driver class; it rejects null parameters.
		if ( params != null ) {
			final String user = params.getUser();
			final String password = params.getPassword().getPassword();
			String driver = params.getDriverClass();
			if( DEFAULT_USER.equals(user) && DEFAULT_PASSWORD.equals(password) && DriverTemplate.MY_SQL.getDriverClass().equals( driver )) {
				return true;
			}
			
		}
		return false;
	}
}
