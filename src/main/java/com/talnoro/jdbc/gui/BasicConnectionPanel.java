/*
 * A connection panel with URL, user name and password fields, whose driver class and default URL
 * come from the DriverTemplate given at construction. The constructor stores the template before
 * calling init, because setDefaultValues reads it during init. Field values feed the base class
 * getters, and a key release in any field reports an edit.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class BasicConnectionPanel extends AbstractConnectionPanel {
	private GHTextComponent url;
	private GHTextComponent username;
	private JPasswordField password;
	private final DriverTemplate driver;

	public BasicConnectionPanel(DbConnectionPoolParameters params, ComponentProvider provider, TagDataStore tagDataStore, DriverTemplate driver) {
		super(tagDataStore);

		this.driver = driver;

		init(params, provider);
	}

	@Override
	protected String getDriverClass() {
		return driver.getDriverClass();
	}

	@Override
	protected String getURLTemplate() {
		return driver.getTemplate();
	}

	@Override
	protected String getPassword() {
		// The password characters are copied into a new String for the parameters.
		return new String(password.getPassword());
	}

	@Override
	protected String getURL() {
		// The host is encoded when read and decoded when written in setURL, so the field shows a
		// readable host while the parameters carry the encoded form.
		return IDNUtils.encodeHostWithinURI(url.getText());
	}

	@Override
	protected String getUser() {
		return username.getText();
	}
	
	@Override
	protected void setPassword(String password) {
		this.password.setText(password);
	}
	
	@Override
	protected void setURL(String urlString) {
        this.url.setText(IDNUtils.decodeHostWithinURI(urlString));
	}
	
	@Override
	protected void setUser(String username) {
		this.username.setText(username);
	}

	@Override
	public void setDefaultValues() {
		// The URL defaults to the driver's template text, and the credentials start empty.
		url.setText(getURLTemplate());
		username.setText(""); //$NON-NLS-1$
		password.setText(""); //$NON-NLS-1$
	}


	@Override
	protected void layoutComponents(ComponentProvider provider) {
		url = provider.createJTextComponent();
		username = provider.createJTextComponent();
		password = new JPasswordField();


		// There are three columns (label, 5-pixel gap, a field filling the rest) and rows
		// alternating with 5-pixel gaps. Constraints read "column,row", so "2,4" puts the password
		// field in the fill column of the third content row.
		double col[] = {TableLayout.PREFERRED, 5, TableLayout.FILL};
	    double row[] = {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED};  

	    getComponent().setLayout(new TableLayout(new double[][] {col, row}));

		getComponent().add(new JLabel(GHMessages.BasicConnectionPanel_dbUrl), "0,0");  //$NON-NLS-1$
		getComponent().add(url.asComponent(), "2,0"); //$NON-NLS-1$

		getComponent().add(new JLabel(GHMessages.BasicConnectionPanel_userName), "0,2");  //$NON-NLS-1$
		getComponent().add(username.asComponent(), "2,2"); //$NON-NLS-1$

		getComponent().add(new JLabel(GHMessages.BasicConnectionPanel_password), "0,4");  //$NON-NLS-1$
		getComponent().add(password, "2,4"); //$NON-NLS-1$

		// These names label the container and its fields for the guide accessibility support.
		GuideAccessibles.setGuideAccessibleContainerName(getComponent(), "jdbcConnectionDetails");  //$NON-NLS-1$
		GuideAccessibles.guideEnable(url.asComponent(), "url");  //$NON-NLS-1$
		GuideAccessibles.guideEnable(username.asComponent(), "username");  //$NON-NLS-1$
		GuideAccessibles.guideEnable(password, "password");  //$NON-NLS-1$
	}

	@Override
	protected void addListeners() {
		// One adapter is shared by all three fields. It fires on every key release, including keys
		// that change no text.
		KeyAdapter ka = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				 fireContentEdited();
			}
		};

		url.asComponent().addKeyListener(ka);
		username.asComponent().addKeyListener(ka);
		password.addKeyListener(ka);
	}
}
