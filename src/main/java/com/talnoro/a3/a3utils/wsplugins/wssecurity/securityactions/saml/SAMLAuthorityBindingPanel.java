/*
 * Edits a SAML AuthorityBinding: a location, a protocol and a kind given as a QName built from a
 * local part and an optional namespace, with no prefix. Location and protocol sit in the main grid
 * and the kind fields in a titled sub-panel. setAuthorityBinding fills them, getAuthorityBinding
 * builds a new binding from trimmed text, and validateUI requires location, protocol and local
 * part.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.wsSecurity.action.saml.AuthorityBinding;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

public class SAMLAuthorityBindingPanel extends JPanel {

	private ScrollingTagAwareTextField m_location;
	private ScrollingTagAwareTextField m_protocol;
	private ScrollingTagAwareTextField m_localPart;
	private ScrollingTagAwareTextField m_namespace;
	
	
	public SAMLAuthorityBindingPanel(final TagDataStore tagDataStore) {
		X_initUI(tagDataStore);
	}
	
	
	private void X_initUI(final TagDataStore tagDataStore) {
		
		m_location = new ScrollingTagAwareTextField(tagDataStore);
		m_protocol = new ScrollingTagAwareTextField(tagDataStore);
		// Sets the protocol field's preferred width to 200 pixels while keeping its natural
		// height.
		m_protocol.setPreferredSize(new Dimension(200, m_protocol.getPreferredSize().height));

		// Also creates m_localPart and m_namespace, which the other methods read.
		JPanel typePanel = X_createTypePanel(tagDataStore);
		
		// LAYOUT
		double[][] size = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, 
								    { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
								    	 TableLayout.PREFERRED, 5 } }; 

		setLayout(new TableLayout(size));

		
		int r = 1;
		
		add(new JLabel(GHMessages.SAMLAuthorityBindingPanel_location), "1," + r);
		add(m_location, "3," + r);
		r += 2;

		add(new JLabel(GHMessages.SAMLAuthorityBindingPanel_protocol), "1," + r);
		add(m_protocol, "3," + r);
		r += 2;

		// The type sub-panel spans columns 1 to 3 on row 5, the last content row.
		add(typePanel, "1," + r + ",3," + r);
	}

	private JPanel X_createTypePanel(final TagDataStore tagDataStore) {
		
		m_localPart = new ScrollingTagAwareTextField(tagDataStore);
		m_namespace = new ScrollingTagAwareTextField(tagDataStore);
		
		
		// LAYOUT
		double[][] size = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, 
								    { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }; 

		JPanel typePanel = new JPanel(new TableLayout(size));
		typePanel.setBorder(BorderFactory.createTitledBorder(GHMessages.SAMLAuthorityBindingPanel_authBindingSchemaType));

		
		int r = 1;
		
		typePanel.add(new JLabel(GHMessages.SAMLAuthorityBindingPanel_localPart), "1," + r);
		typePanel.add(m_localPart, "3," + r);
		r += 2;

		typePanel.add(new JLabel(GHMessages.SAMLAuthorityBindingPanel_namespace), "1," + r);
		typePanel.add(m_namespace, "3," + r);

		return typePanel;
	}
	
	public void clear() {
		m_location.setText("");
		m_protocol.setText("");
		m_localPart.setText("");
		m_namespace.setText("");
	}
	
	public void setAuthorityBinding(final AuthorityBinding value) {
		m_location.setText(value.getLocation());
		m_protocol.setText(value.getProtocol());
		
		QName kind = value.getKind();
		
		// A null kind leaves the local part and namespace fields with their current text.
		if (kind != null) {
			m_localPart.setText(kind.getLocalPart());
			m_namespace.setText(kind.getNamespaceURI());
		}
	}
	
	public AuthorityBinding getAuthorityBinding() {
		AuthorityBinding binding = new AuthorityBinding();
		
		binding.setLocation(m_location.getText().trim());
		binding.setProtocol(m_protocol.getText().trim());
		
		String lp = m_localPart.getText().trim();
		String ns = m_namespace.getText().trim();
		
		// The kind is set only when a local part is present; a blank namespace gives the
		// one-argument QName, so "Foo" alone yields a kind with no namespace, while "Foo" with
		// namespace "urn:a" yields QName("urn:a", "Foo").
		if (StringUtils.isNotBlank(lp)) {
			if (StringUtils.isNotBlank(ns)) {
				binding.setKind(new QName(ns, lp));
			}
			else {
				binding.setKind(new QName(lp));
			}
		}
		
		return binding;
	}
	
	
	/**
	 * Stops at the first blank required field with an error dialog; because the local part is
	 * required, a panel that passes always yields a binding with a kind, while the namespace may
	 * stay empty.
	 */
	public boolean validateUI() {
		if (StringUtils.isBlank(m_location.getText().trim())) {
			JOptionPane.showMessageDialog(this, GHMessages.SAMLAuthorityBindingPanel_mustSpecifyLocation, GHMessages.SAMLAuthorityBindingPanel_error, JOptionPane.ERROR_MESSAGE);
			return false;			
		}
		
		if (StringUtils.isBlank(m_protocol.getText().trim())) {
			JOptionPane.showMessageDialog(this, GHMessages.SAMLAuthorityBindingPanel_mustSpecifyProtocol, GHMessages.SAMLAuthorityBindingPanel_error, JOptionPane.ERROR_MESSAGE);
			return false;			
		}
		
		if (StringUtils.isBlank(m_localPart.getText().trim())) {
			JOptionPane.showMessageDialog(this, GHMessages.SAMLAuthorityBindingPanel_mustSpecifyLocalPart, GHMessages.SAMLAuthorityBindingPanel_error, JOptionPane.ERROR_MESSAGE);
			return false;			
		}

		
		return true;
	}

	
}
