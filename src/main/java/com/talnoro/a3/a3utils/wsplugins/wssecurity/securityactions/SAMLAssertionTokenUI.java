/*
 * Provides the Swing editor and display details for the SAML assertion token action. The editor
 * panel holds a name field, an ActorPanel and an AssertionPanel, and converts between them and a
 * SAMLAssertionTokenModel. saveState and restoreState pass through that model to and from a Config
 * node.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.AssertionPanel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SAMLAssertionTokenUI implements WSSecurityActionUI {

	@Override
	public String getDisplayName() {		
		return GHMessages.SAMLAssertionTokenUI_samlToken;
	}

	@Override
	public String getIconPath() {		
		return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/saml_assertion.png"; //$NON-NLS-1$
	}

	public String getActivatorID() {
		return "com.talnoro.a3";		 //$NON-NLS-1$
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.SAMLAssertionTokenUI_editInfoAddSamlAssert;
	}

	@Override
	public String getDialogTitle() {
		return GHMessages.SAMLAssertionTokenUI_dialogTitle;
	}

	@Override
	public WSSecurityActionEditor createEditor(TagDataStore tagDataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingActions) {
		// Each call builds a new, independent editor panel.
		return new SAMLAssertionTokenEditor(tagDataStore, contextInfo);
	}

	/**
	 * Editor used by the user for editing SAML Assertion details.
	 */
	private class SAMLAssertionTokenEditor extends JPanel implements WSSecurityActionEditor {

		private JTextField m_nameField;
		private ActorPanel m_actorPanel;
		private AssertionPanel m_assertionPanel;

		public SAMLAssertionTokenEditor(final TagDataStore tagDataStore, ObservableMap contextInfo) {			
			X_buildPanel(tagDataStore, contextInfo);			
		}

		public JComponent getEditor() {
			return this;
		}

		/**
		 * Builds a new model from the current widget contents on each call. It uses the default
		 * constructor, so the saved type is SAMLToken.
		 */
		public SAMLAssertionTokenModel getModel() {
			SAMLAssertionTokenModel model = new SAMLAssertionTokenModel();
			model.setName(m_nameField.getText());		
			model.setActor(m_actorPanel.getModel());
			model.setAssertion(m_assertionPanel.getAssertion());
			
			return model;
		}

		public void setModel(SAMLAssertionTokenModel model) {
			m_nameField.setText(model.getName());		
			m_actorPanel.setModel(model.getActor());
			m_assertionPanel.setAssertion(model.getAssertion());
			
			// Selecting the name text after loading lets typing replace it.
			m_nameField.selectAll();
		}

		public void restoreState(Config configNode) {
			// The model starts with the display name. restoreState then reads the Config node into
			// it, and setModel pushes the result into the widgets.
			SAMLAssertionTokenModel model = new SAMLAssertionTokenModel(getDisplayName());
			model.restoreState(configNode);
			setModel(model);
		}

		public Config saveState() {
			Config configNode = new SimpleXMLConfig();
			// A fresh SimpleXMLConfig is filled from the current widgets on each save.
			getModel().saveState(configNode);
			return configNode;
		}

		public ProblemsModel validateEditor() {
			// Only the assertion panel is validated, and its problems are returned as the editor's
			// result.
			return m_assertionPanel.validateEditor();
		}

		/**
		 * X_createTopPanel assigns m_nameField and m_actorPanel, and this method assigns
		 * m_assertionPanel, all from the constructor. Because of this, getModel and setModel never
		 * see null fields.
		 */
		private void X_buildPanel(final TagDataStore tagDataStore, final ObservableMap contextInfo) {
			this.setLayout(new BorderLayout());
			this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			JComponent topPanel = X_createTopPanel(tagDataStore);			
			m_assertionPanel = new AssertionPanel(tagDataStore, contextInfo);
						
			this.add(topPanel, BorderLayout.NORTH);
			this.add(m_assertionPanel, BorderLayout.CENTER);
		}

		private JComponent X_createTopPanel(TagDataStore tagDataStore) {
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
			
			// Column widths are preferred, a 5-pixel gap and fill, so the label keeps its size and
			// the field takes the rest. The cells "0,0" and "2,0" are given as column,row.
			JPanel namePanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));
						
			m_nameField = new JTextField(getDisplayName());
			namePanel.add(new JLabel(GHMessages.SAMLAssertionTokenUI_transformName), "0,0");
			namePanel.add(m_nameField, "2,0");
			
			m_actorPanel = new ActorPanel(tagDataStore);
													
			panel.add(namePanel, BorderLayout.NORTH);
			panel.add(m_actorPanel.getComponent(), BorderLayout.SOUTH);
			
			return panel;
		}
	}

}
