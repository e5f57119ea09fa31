/*
 * Provides the tab that edits the conditions of a SAML assertion. A ListControlPanel of Condition
 * objects is driven by two editors. Do-not-cache conditions are added at once with no dialog.
 * Audience restriction conditions open a dialog that holds its own nested ListControlPanel of
 * strings. setAssertion loads the assertion's conditions into the list, and copyTo writes every
 * list item back, so edits stay in the panel until copyTo is called.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wsSecurity.action.saml.Assertion;
import com.talnoro.wsSecurity.action.saml.AudienceRestrictionCondition;
import com.talnoro.wsSecurity.action.saml.Condition;
import com.talnoro.wsSecurity.action.saml.DoNotCacheCondition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public class ConditionsAssertionTabEditor extends AbstractAssertionTabEditor {
	/**
	 * Editor for audience restriction conditions. Its component is a second ListControlPanel whose
	 * items are the condition's names, and the outer panel shows it in a modal dialog.
	 */
	private static class AudienceRestrictionConditionEditorUI implements ListControlPanel.ListControlEditorUI {
		private final ListControlPanel<String> m_editor;

		private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/red.png"; //$NON-NLS-1$

		private AudienceRestrictionConditionEditorUI(TagDataStore tagDataStore) {
			// create the editor ui
			ListControlPanel.ListControlEditorUI[] editors = new ListControlPanel.ListControlEditorUI[] { new StringEditorUI(GHMessages.ConditionsAssertionTabEditor_audienceRestrict, GHMessages.ConditionsAssertionTabEditor_enterAudienceRestrict, tagDataStore) };
			String[] addMessages = new String[] { GHMessages.ConditionsAssertionTabEditor_AddARCondition };
			String[] editMessages = new String[] { GHMessages.ConditionsAssertionTabEditor_EditARCondition };

			m_editor = new ListControlPanel<String>(GHMessages.ConditionsAssertionTabEditor_TableEditorType2, editors, addMessages, editMessages);
			m_editor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.ConditionsAssertionTabEditor_AudienceRestrictCondit),
					BorderFactory.createEmptyBorder(2, 5, 5, 5))));

			// Sets the width to 250 and keeps the height the panel computes from its contents.
			m_editor.setPreferredSize(new Dimension(250, m_editor.getPreferredSize().height));
		}

		@Override
		public String getName() {
			return GHMessages.ConditionsAssertionTabEditor_AudienceRestrict;
		}

		@Override
		public boolean supports(Object item) {
			return item instanceof AudienceRestrictionCondition;
		}

		@Override
		public boolean requiresDialog() {
			return true;
		}

		@Override
		public Component getComponent() {
			return m_editor;
		}

		@Override
		public void setValue(Object args) {
			// Null means a new condition is being added, so the name list starts empty. Any other
			// type is ignored and leaves the earlier names in place.
			if (args == null) {
				m_editor.clear();
			} else if (args instanceof AudienceRestrictionCondition) {
				AudienceRestrictionCondition c = (AudienceRestrictionCondition) args;
				m_editor.setSelectedItems(c.getNames());
			}
		}

		@Override
		public Object getValue() {
			// Builds a new condition from all names in the nested list, so the outer list swaps in
			// this object rather than changing the old one.
			AudienceRestrictionCondition c = new AudienceRestrictionCondition();
			c.setNames(m_editor.getSelectedItems());
			return c;
		}

		@Override
		public boolean validate() {
			// A condition with no names is rejected, and returning false keeps the dialog open.
			if (m_editor.isEmpty()) {
				JOptionPane.showMessageDialog(getComponent(), GHMessages.ConditionsAssertionTabEditor_mustDefineAudienceRestrict, GHMessages.ConditionsAssertionTabEditor_error, JOptionPane.ERROR_MESSAGE);
				return false;
			}

			return true;
		}

		@Override
		public Icon getIcon() {
			return GeneralGUIUtils.getIcon("com.talnoro.a3", ICON); //$NON-NLS-1$
		}
	}

	/**
	 * Editor for the do-not-cache condition, which carries no data. Because requiresDialog is
	 * false, adding one puts a new condition straight into the list, and the edit button stays
	 * disabled while such an item is selected.
	 */
	private static class DoNotCacheConditionEditorUI implements ListControlPanel.ListControlEditorUI {
		private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/green.png"; //$NON-NLS-1$

		private DoNotCacheConditionEditorUI() {
			// nothing to do
		}

		@Override
		public String getName() {
			return GHMessages.ConditionsAssertionTabEditor_doNotCache;
		}

		@Override
		public boolean supports(Object item) {
			return item instanceof DoNotCacheCondition;
		}

		@Override
		public boolean requiresDialog() {
			return false;
		}

		@Override
		public Component getComponent() {
			return null;
		}

		@Override
		public void setValue(Object args) {
			// nothing to do
		}

		@Override
		public Object getValue() {
			return new DoNotCacheCondition();
		}

		@Override
		public boolean validate() {
			return true;
		}

		@Override
		public Icon getIcon() {
			return GeneralGUIUtils.getIcon("com.talnoro.a3", ICON); //$NON-NLS-1$
		}
	}

	private final ListControlPanel<Condition> m_listPanel;

	public ConditionsAssertionTabEditor(TagDataStore tagDataStore, ObservableMap contextInfo) {
		super(tagDataStore, contextInfo, GHMessages.ConditionsAssertionTabEditor_TabName); 

		// create the editor ui
		ListControlPanel.ListControlEditorUI[] editors = new ListControlPanel.ListControlEditorUI[] { new DoNotCacheConditionEditorUI(), new AudienceRestrictionConditionEditorUI(getTagDataStore()) };
		String[] addMessages = new String[] { GHMessages.ConditionsAssertionTabEditor_AddDNCCondition, GHMessages.ConditionsAssertionTabEditor_AddARCondition };
		String[] editMessages = new String[] { GHMessages.ConditionsAssertionTabEditor_EditDNCCondition, GHMessages.ConditionsAssertionTabEditor_EditARCondition };

		m_listPanel = new ListControlPanel<Condition>(GHMessages.ConditionsAssertionTabEditor_TableEditorType, editors, addMessages, editMessages);
		getPanel().add(m_listPanel, BorderLayout.CENTER);
	}

	@Override
	public void copyTo(Assertion a) {
		// getSelectedItems returns every item in the list in display order, not only the
		// highlighted ones.
		a.setConditions(m_listPanel.getSelectedItems());
	}

	@Override
	public void setAssertion(Assertion a) {
		// A null assertion empties the list.
		m_listPanel.setSelectedItems(a == null ? null : a.getConditions());
	}

	@Override
	public void validateUI(ProblemsModel model) {
		// do nothing
	}
}
