/*
 * Form for picking a key from the identity stores of an AuthenticationManager: a store, then an
 * alias within it and, for private keys, a password. A key identifier type and a key encryption
 * algorithm can optionally be shown as well. Picking a store rebuilds the alias list from that
 * store's keystore. Alias, algorithm and password edits notify one optional ChangeListener.
 * Passwords are exposed in two forms: getPassword and setPassword use the encrypted form from
 * Password, while the model uses plain text.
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
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class KeySelectionPanel extends JPanel {
	/**
	 * May be null. The store list then stays empty, and alias loading returns before the manager
	 * is used.
	 */
	private final AuthenticationManager m_authenticationManager;
	
	private JComboBox<String> m_keyStores;
	private JComboBox<String> m_aliases;
	private JPasswordField m_password;
	private JComboBox<String> m_type;
	private JComboBox<String> m_encryptionType;

	/**
	 * Private shows private-key aliases and a password field; Public shows certificate aliases
	 * without a password.
	 */
	private final KeyType m_keyType;
	private final boolean m_showKeyIdentifierType;
	private final boolean m_showKeyEncryptionAlgorithm;
	private ChangeListener changeListener;
	
	public KeySelectionPanel(AuthenticationManager authenticationManager, KeyType keyType) {
		this(authenticationManager, keyType, false);
	}

	public KeySelectionPanel(AuthenticationManager authenticationManager, KeyType keyType, boolean showKeyIdentifierType) {
		this(authenticationManager, keyType, showKeyIdentifierType, false);
	}

	/**
	 * The two shorter constructors pass false for each optional row they omit.
	 */
	public KeySelectionPanel(AuthenticationManager authenticationManager, KeyType keyType, boolean showKeyIdentifierType, boolean showKeyEncryptionAlgorithm) {

		m_authenticationManager= authenticationManager;
		m_keyType = keyType;
		m_showKeyIdentifierType = showKeyIdentifierType;	
		m_showKeyEncryptionAlgorithm = showKeyEncryptionAlgorithm;
		
		// Listeners are attached last, so the initial store selection and alias load do not notify
		// anyone.
		X_buildPanel();
		X_init();
		X_addListeners();
	}


	@Override
	public void setEnabled(boolean flag){
		super.setEnabled(flag);
		
		// Enables or disables every direct child, labels included.
		for (Component c : getComponents()) {
			c.setEnabled(flag);
		}
	}

	
	private void X_init() {
		// The key encryption algorithms are loaded only when at least one store exists, so without
		// stores that combo box stays empty.
		if( m_keyStores.getItemCount() > 0)
		{
			m_keyStores.setSelectedIndex(0);
			X_loadAliases();
			X_loadKeyEncAlgos();
		}
	}

	private void X_loadKeyEncAlgos() {
		// A fixed pair added once; the first becomes the default selection.
		m_encryptionType.addItem("http://www.w3.org/2001/04/xmlenc#rsa-1_5");
		m_encryptionType.addItem("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p");
	}


	private void X_addListeners() {
		// Changing the store reloads the aliases. Swing sends one event for the deselected item
		// and one for the selected item, so each change reloads twice.
		m_keyStores.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				X_loadAliases();
			}
		});
		
		// One listener is shared by the alias and algorithm combo boxes.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireChangeListener();
			}
		};
		m_aliases.addActionListener(al);
		m_encryptionType.addActionListener(al);
		
		// Insert and remove both go through changedUpdate, so any edit to the password notifies
		// the listener.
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


	private void X_loadAliases() {
		// The list is cleared first, so a store that matches nothing, has no keystore or fails to
		// read leaves the aliases empty.
		m_aliases.removeAllItems();

		String idStoreName = (String)m_keyStores.getSelectedItem();
		if (idStoreName == null) {
			return;
		}
		Iterator<IdentityStoreResource> idStores = m_authenticationManager.getIdentityStores();
		while (idStores.hasNext()) {
			IdentityStoreResource idStore = idStores.next();

			// Stores are matched by tagged URL. The scan does not stop at the first match, so
			// stores sharing a URL each add their aliases.
			if (!idStore.getTaggedURL().equals(idStoreName)) {
				continue;
			}
			
			List<String> aliases = null;
			try {
				if( m_keyType == KeyType.Private)
				{
					KeyStore keystore = idStore.getKeyStore();
					// A missing keystore ends the whole scan, not just this store.
					if (keystore == null) {
						return;
					}
					aliases = KeyStoreUtil.getPrivateKeyAliases(keystore);
				}
				else {
					KeyStore keystore = idStore.getKeyStore();
					if (keystore == null) {
						return;
					}
					aliases = KeyStoreUtil.getCertificateAliases(keystore);					
				}
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
			
			if (aliases != null) {
				for (String name : aliases) {
					m_aliases.addItem(name);
				}
			}
		}
	}


	private void X_buildPanel() {
		// Five rows with 5-pixel gaps: store, alias, password, key identifier type, key encryption
		// algorithm. Cells are addressed as "column,row".
		double[][] tSizes = new double[][]
		                                {{TableLayout.PREFERRED, 5, TableLayout.FILL},
		                                 {TableLayout.PREFERRED, 5, 
			TableLayout.PREFERRED, 5, 
			TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED}
		                                };


		setLayout(new TableLayout(tSizes));

		m_keyStores = new JComboBox<String>();
		if( m_authenticationManager != null ) {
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
		// For public keys the password field is never added, so row 4 stays empty.
		if( m_keyType == KeyType.Private)
		{
			add(new JLabel(GHMessages.KeySelectionPanel_keyAlias), "0,2");
			add(m_aliases, "2,2");
			add(new JLabel(GHMessages.KeySelectionPanel_pwd), "0,4");
			add(m_password, "2,4");
		}
		else
		{
			add(new JLabel(GHMessages.KeySelectionPanel_certAlias), "0,2");
			add(m_aliases, "2,2");
		}
		// m_type is filled only when it is shown; otherwise it stays empty, and getType looks up a
		// null item.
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

	public String getKeyStore()
	{
		return (String)m_keyStores.getSelectedItem();
	}

	
	public String getAlias()
	{
		return (String)m_aliases.getSelectedItem();
	}

	public void setKeyStore(String keyStore) {
		// The store combo box is not editable, so a name missing from the list leaves the
		// selection unchanged. An actual change reloads the aliases.
		m_keyStores.setSelectedItem(keyStore);	
	}

	public void setAlias(String alias) {
		m_aliases.setSelectedItem(alias);
	}
	
	public String getKeyEncryptionAlgorithm() {
		return (String)this.m_encryptionType.getSelectedItem();
	}
	
	public void setKeyEncryptionAlgorithm(final String algo) {
		this.m_encryptionType.setSelectedItem(algo);
	}
	
	public String getPassword()
	{
		// Wraps the plain text in Password and returns its encrypted form, the same form that
		// setPassword expects.
		Password password2 = new Password();
		password2.setPassword(new String(m_password.getPassword()));
		return password2.getEncryptedPassword();
	}
	
	public void setPassword(String password) {
		try {
			// A null value, an unknown algorithm or an invalid password all leave the field empty
			// instead of failing.
			if (password != null) {
				password= new Password(password).getPassword();
			} else {
				password = "";
			}
		} catch (UnknownAlgorithmException uae) {
			password = "";
		} catch (InvalidPasswordException e) {
			password = "";
		}
		m_password.setText(password);
	}
	
	protected String getPasswordPlainText() {
		return String.valueOf(m_password.getPassword());
	}

	protected void setPasswordPlainText(final String password) {
		m_password.setText(password);
	}

	public int getType()
	{
		return SecurityUtils.findKeyIdentifierType((String)m_type.getSelectedItem());
	}

	/**
	 * A type with no matching string is ignored, and the current selection is kept.
	 */
	public void setType(int type) {
		String findKeyIdentifierType = SecurityUtils.findKeyIdentifierType(type);
		if (findKeyIdentifierType != null) {
			m_type.getModel().setSelectedItem(findKeyIdentifierType);
		}
	}


	public void clear() {
		// Each combo box goes back to its first entry only if it has one, because index 0 on an
		// empty list would be out of range.
		if (m_aliases.getModel().getSize() > 0) {
			m_aliases.setSelectedIndex(0);
		}
		if( m_keyStores.getModel().getSize() > 0) {
			m_keyStores.setSelectedIndex(0);
		}
		if( m_type.getModel().getSize() > 0) {
			m_type.setSelectedIndex(0);
		}
		m_password.setText("");
		if( m_encryptionType.getModel().getSize() > 0) {
			m_encryptionType.setSelectedIndex(0);
		}
	}
	
	public void setTypeEnabled(boolean b) {
		m_type.setEnabled(b);
	}

	public KeySelectionModel getModel() {
		KeySelectionModel model = new KeySelectionModel();
		model.setKeyStore(getKeyStore());
		model.setKeyEncryptionAlgorithm(getKeyEncryptionAlgorithm());
		model.setAlias(getAlias());
		model.setType(getType());
		// The model carries the password in plain text, unlike getPassword.
		model.setPassword(getPasswordPlainText());
		return model;
	}

	
	public void setModel(KeySelectionModel model) {
		// The store is set before the alias because changing the store rebuilds the alias list,
		// which would discard an alias chosen earlier.
		setKeyStore((model.getKeyStore()));
		setKeyEncryptionAlgorithm((model.getKeyEncryptionAlgorithm()));
		setAlias(model.getAlias());
		setType(model.getType());
		setPasswordPlainText((model.getPassword()));
	}

	private void fireChangeListener() {
		if (changeListener != null) {
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}
}
