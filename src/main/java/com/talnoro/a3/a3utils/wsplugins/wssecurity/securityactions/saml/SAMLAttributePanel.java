/*
 * Edits a SAML Attribute: its name and namespace, an optional schema type entered as local part,
 * namespace and prefix, and a list of string values managed by a ListControlPanel. setAttribute
 * copies an Attribute into the fields, getAttribute builds a new Attribute from the trimmed field
 * text, and validateUI reports the first missing required entry in a dialog. clear empties every
 * field and the list.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.wsSecurity.action.saml.Attribute;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

public class SAMLAttributePanel extends JPanel {
	
	private ScrollingTagAwareTextField m_name;
	private ScrollingTagAwareTextField m_namespace;
	private ScrollingTagAwareTextField m_typeLocalPart;
	private ScrollingTagAwareTextField m_typeNamespace;
	private ScrollingTagAwareTextField m_typePrefix;
	/**
	 * Holds the attribute values; each is added or edited through the single StringEditorUI built
	 * in X_initUI.
	 */
	private ListControlPanel<String> m_attributeValues;

	
	public SAMLAttributePanel(final TagDataStore tagDataStore) {
		X_initUI(tagDataStore);
	}
	
	
	private void X_initUI(final TagDataStore tagDataStore) {
		
		m_name = new ScrollingTagAwareTextField(tagDataStore);
		m_namespace = new ScrollingTagAwareTextField(tagDataStore);
		
		JPanel typePanel = X_createTypePanel(tagDataStore);
		
		ListControlPanel.ListControlEditorUI[] editors = new ListControlPanel.ListControlEditorUI[1];
		editors[0] = new StringEditorUI(GHMessages.SAMLAttributePanel_Attribute, GHMessages.SAMLAttributePanel_addValueToList, tagDataStore); 
		
		String[] addMessages = new String[] {GHMessages.SAMLAttributePanel_AddAttributeValue};
		String[] editMessages = new String[] {GHMessages.SAMLAttributePanel_EditAttributeValue};
				
		m_attributeValues = new ListControlPanel<String>(GHMessages.SAMLAttributePanel_Value, editors, addMessages, editMessages);
		m_attributeValues.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.SAMLAttributePanel_attriValue), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		
		// LAYOUT
		double[][] size = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, 
								    { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
								    	 TableLayout.PREFERRED, 5, TableLayout.FILL, 5 } }; 

		setLayout(new TableLayout(size));

		
		int r = 1;
		
		// Rows 1, 3, 5 and 7 hold name, namespace, type panel and value list; the last row is FILL
		// so the list takes the spare height, and the two panels span columns 1 to 3.
		add(new JLabel(GHMessages.SAMLAttributePanel_name), "1," + r);
		add(m_name, "3," + r);
		r += 2;

		add(new JLabel(GHMessages.SAMLAttributePanel_namespace), "1," + r);
		add(m_namespace, "3," + r);
		r += 2;

		add(typePanel, "1," + r + ",3," + r);
		r += 2;

		add(m_attributeValues, "1," + r + ",3," + r);

		// Keeps the height computed from the components just added but fixes the preferred width
		// at 300 pixels.
		setPreferredSize(new Dimension(300, getPreferredSize().height));
	}
	
	/**
	 * Builds the bordered schema-type sub-panel and creates the three type fields as a side
	 * effect, so it must run before any method reads them.
	 */
	private JPanel X_createTypePanel(final TagDataStore tagDataStore) {
		
		m_typeLocalPart = new ScrollingTagAwareTextField(tagDataStore);
		m_typeNamespace = new ScrollingTagAwareTextField(tagDataStore);
		m_typePrefix = new ScrollingTagAwareTextField(tagDataStore);
		
		
		// LAYOUT
		double[][] size = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, 
								    { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 
								    	 TableLayout.PREFERRED, 5 } }; 

		JPanel panel = new JPanel(new TableLayout(size));
		
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.SAMLAttributePanel_attriSchemaType), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		
		int r = 1;
		
		panel.add(new JLabel(GHMessages.SAMLAttributePanel_localPart), "1," + r);
		panel.add(m_typeLocalPart, "3," + r);
		r += 2;

		panel.add(new JLabel(GHMessages.SAMLAttributePanel_namespace), "1," + r);
		panel.add(m_typeNamespace, "3," + r);
		r += 2;

		panel.add(new JLabel(GHMessages.SAMLAttributePanel_prefix), "1," + r);
		panel.add(m_typePrefix, "3," + r);

		return panel;
	}
	
	public void clear() {
		m_name.setText(""); //$NON-NLS-1$
		m_namespace.setText(""); //$NON-NLS-1$
		m_typeLocalPart.setText(""); //$NON-NLS-1$
		m_typeNamespace.setText(""); //$NON-NLS-1$
		m_typePrefix.setText(""); //$NON-NLS-1$
		m_attributeValues.clear();
	}
	
	public void setAttribute(final Attribute attribute) {
		m_name.setText(attribute.getName());
		m_namespace.setText(attribute.getNamespace());
		
		QName qname = attribute.getType();
		
		// With no type, the three type fields are not touched and keep whatever text they already
		// held.
		if (qname != null) {
			m_typeLocalPart.setText(qname.getLocalPart());
			m_typeNamespace.setText(qname.getNamespaceURI());
			m_typePrefix.setText(qname.getPrefix());
		}
		
		m_attributeValues.setSelectedItems(attribute.getValues());
	}
	
	public Object getAttribute() {
		Attribute attribute = new Attribute();
		
		attribute.setName(m_name.getText().trim());
		attribute.setNamespace(m_namespace.getText().trim());
		
		String typeLP = m_typeLocalPart.getText().trim();
		String typeNS = m_typeNamespace.getText().trim();
		String typePR = m_typePrefix.getText().trim();

		// A blank local part leaves the type unset. Otherwise a prefix forces the three-argument
		// QName even with a blank namespace, and without a prefix the namespace decides between
		// the two-argument and one-argument forms; for example local part "string", prefix "xs"
		// and a blank namespace give QName("", "string", "xs").
		if (!StringUtils.isBlank(typeLP)) {
			if (StringUtils.isBlank(typePR)) {
				if (StringUtils.isBlank(typeNS)) {
					attribute.setType(new QName(typeLP));						
				}
				else {
					attribute.setType(new QName(typeNS, typeLP));						
				}
			}
			else {
				attribute.setType(new QName(typeNS, typeLP, typePR));
			}
		}
		
		attribute.setValues(m_attributeValues.getSelectedItems());
		
		return attribute;
	}

	/**
	 * Checks name, then namespace, then that the value list has at least one entry, showing an
	 * error dialog and returning false at the first failure; the schema type is optional.
	 */
	public boolean validateUI() {
		if (StringUtils.isBlank(m_name.getText().trim())) {
			JOptionPane.showMessageDialog(this, GHMessages.SAMLAttributePanel_requireAttriName, GHMessages.SAMLAttributePanel_error, JOptionPane.ERROR_MESSAGE);
			return false;			
		}
		
		if (StringUtils.isBlank(m_namespace.getText().trim())) {
			JOptionPane.showMessageDialog(this, GHMessages.SAMLAttributePanel_requireAttriNamespace, GHMessages.SAMLAttributePanel_error, JOptionPane.ERROR_MESSAGE);
			return false;			
		}
		
		if (m_attributeValues.isEmpty()) {
			JOptionPane.showMessageDialog(this, GHMessages.SAMLAttributePanel_requireOneAttriValue, GHMessages.SAMLAttributePanel_error, JOptionPane.ERROR_MESSAGE);
			return false;			
		}
		
		return true;
	}

}
