/*
 * Edits one attribute statement, with a subject panel on the left and a list of SAML attributes
 * filling the rest. setStatement and getStatement move data between an AttributeStatement and both
 * parts, and getStatement always builds a new statement. validateUI lets the subject panel check
 * itself first, then requires at least one attribute in the list.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.ListControlPanel.ListControlEditorUI;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.wsSecurity.action.saml.Attribute;
import com.talnoro.wsSecurity.action.saml.AttributeStatement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AttributeStatementPanel extends JPanel
{
	private StatementSubjectPanel m_commonPanel;
	private ListControlPanel<Attribute> m_attributePanel;
	
	public AttributeStatementPanel(TagDataStore tagDataStore, ObservableMap contextInfo){
		super(new BorderLayout());
		X_initUI(tagDataStore, contextInfo);
	}

	private void X_initUI(TagDataStore tagDataStore, ObservableMap contextInfo)
	{
		m_commonPanel = new StatementSubjectPanel(tagDataStore,contextInfo);
		
		ListControlEditorUI[] editors = new ListControlEditorUI[] {
				new SAMLAttributeEditorUI(tagDataStore)
				};
		
		String[] addMessages = new String[] {
				GHMessages.AttributeStatementPanel_AddAttribute,
				};
		
		String[] editMessages = new String[] {
				GHMessages.AttributeStatementPanel_EditAttribute,
				};
		
		// Only one editor UI is offered, so the list holds a single kind of entry, with one add
		// message and one edit message.
		m_attributePanel = new ListControlPanel<Attribute>(GHMessages.AttributeStatementPanel_type, editors, addMessages, editMessages);
		// An outer empty border adds a 5 pixel left gap beside the subject panel, then comes a
		// titled frame, then 2/5/5/5 inner padding around the list.
		m_attributePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(0, 5, 0, 0),
						BorderFactory.createTitledBorder(GHMessages.AttributeStatementPanel_attributes)),
						BorderFactory.createEmptyBorder(2, 5, 5, 5)));
		
		// The width is fixed at 250 pixels; the height is read from this panel before either child
		// has been added.
		m_attributePanel.setPreferredSize(new Dimension(250, getPreferredSize().height));
		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(m_commonPanel, BorderLayout.WEST);
		add(m_attributePanel, BorderLayout.CENTER);
		
	}

	public void clear()
	{
		m_commonPanel.clear();
		m_attributePanel.clear();
	}
	
	public void setStatement(AttributeStatement value)
	{
		m_commonPanel.setStatement(value);
		// value must not be null, since its attributes are read directly.
		m_attributePanel.setSelectedItems(value.getAttributes());
	}
	
	public AttributeStatement getStatement()
	{
		AttributeStatement statement = new AttributeStatement();
		// The subject part is saved into the statement first, and then the attribute list replaces
		// its attributes.
		m_commonPanel.saveTo(statement);
		statement.setAttributes(m_attributePanel.getSelectedItems());
		
		return statement;
	}
	
	public boolean validateUI()
	{
		// If the subject panel fails, false is returned without checking the attributes or showing
		// the attribute dialog.
		if (m_commonPanel.validateUI()) {
			if (!m_attributePanel.isEmpty()) {
				return true;
			} else {
				JOptionPane.showMessageDialog(
						AttributeStatementPanel.this, 
						GHMessages.AttributeStatementPanel_mustHaveOneAttribute, 
						GHMessages.AttributeStatementPanel_error, 
						JOptionPane.ERROR_MESSAGE);
			}
		}
		
		return false;
	}
	


	/**
	 * Bridges the list control to a SAMLAttributePanel; one panel instance serves every add and
	 * every edit.
	 */
	private static class SAMLAttributeEditorUI implements ListControlEditorUI
	{
		private final SAMLAttributePanel m_editor;
		
		public SAMLAttributeEditorUI(TagDataStore tagDataStore)
		{
			m_editor = new SAMLAttributePanel(tagDataStore);
		}

		@Override
		public String getName()
		{
			return GHMessages.AttributeStatementPanel_SAML; 
		}

		@Override
		public boolean supports(Object value)
		{
			// Any Attribute is accepted, so this editor handles every entry in the list.
			return value instanceof Attribute;
		}

		@Override
		public boolean requiresDialog()
		{
			return true;
		}

		@Override
		public Component getComponent()
		{
			return m_editor;
		}

		@Override
		public void setValue(Object value)
		{
			if (value == null) {
				// A null value means a new attribute, so the panel is cleared instead of loaded.
				m_editor.clear();
			} else {
				m_editor.setAttribute((Attribute)value);
			}
		}

		@Override
		public Object getValue()
		{
			return m_editor.getAttribute();
		}

		@Override
		public boolean validate()
		{
			return m_editor.validateUI();
		}

		@Override
		public Icon getIcon()
		{
			// No icon is supplied for attribute entries.
			return null;
		}
	}
}
