/*
 * Edits a SAML Action as a namespace choice plus a free-text data field that may hold tags from
 * the given TagDataStore. setAction loads an Action into the controls, getAction builds a new one
 * from them, validateUI checks the data, and clear resets both controls.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.wsSecurity.action.saml.Action;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class SAMLActionPanel extends JPanel {

	private JComboBox m_namespace;
	private ScrollingTagAwareTextField m_data;

	
	public SAMLActionPanel(final TagDataStore tagDataStore) {
		X_initUI(tagDataStore);
	}
	
	
	private void X_initUI(final TagDataStore tagDataStore) {
		
		m_namespace = new JComboBox();
		// Index 0 is the empty entry meaning no namespace; getAction and setAction map it to and
		// from a null namespace, and every later item is an enum constant name so valueOf can
		// parse it back.
		m_namespace.addItem("");
		
		for (Action.Namespace ns : Action.Namespace.values()) {
			m_namespace.addItem(ns.name());
		}
		
		m_data = new ScrollingTagAwareTextField(tagDataStore);
		
		
		// LAYOUT
		double[][] size = { { 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5 }, 
								    { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 } }; 

		setLayout(new TableLayout(size));

		
		// Cells are addressed as "column,row" and even indices are 5-pixel gaps, so labels go in
		// column 1, fields in column 3, and r steps by 2 from row 1 to row 3.
		int r = 1;
		
		add(new JLabel(GHMessages.SAMLActionPanel_namespace), "1," + r);
		add(m_namespace, "3," + r);
		r += 2;

		add(new JLabel(GHMessages.SAMLActionPanel_data), "1," + r);
		add(m_data, "3," + r);
	}
	
	public void clear() {
		m_namespace.setSelectedIndex(0);
		m_data.setText("");
	}
	
	public void setAction(final Action value) {
		if (value.getNamespace() == null) {
			m_namespace.setSelectedIndex(0);
		}
		else {
			m_namespace.setSelectedItem(value.getNamespace().name());
		}
		m_data.setText(value.getData());
	}
	
	public Object getAction() {
		Action action = new Action();
		
		if (m_namespace.getSelectedIndex() == 0) {
			action.setNamespace(null);
		}
		else {
			action.setNamespace(Action.Namespace.valueOf(m_namespace.getSelectedItem().toString()));
		}
		
		action.setData(m_data.getText().trim());
		
		return action;
	}
	
	public boolean validateUI() {
		if (StringUtils.isBlank(m_data.getText().trim())) {
			JOptionPane.showMessageDialog(this, GHMessages.SAMLActionPanel_mustHaveData, GHMessages.SAMLActionPanel_error, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

}
