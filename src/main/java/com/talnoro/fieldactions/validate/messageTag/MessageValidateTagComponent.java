/*
 * Swing editor for the validate-from-tag action, with a tag selector on top and a rule editor for
 * skipped paths below. Changes in the tag selector and the rule editor are reported through
 * fireEditorChanged. stopEditing writes the selected tag, the enabled state and the trimmed rule
 * lines back to the action.
 */
package com.talnoro.fieldactions.validate.messageTag;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagSelectorListener;
import com.talnoro.tags.gui.components.TagSelectorPanel;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;

public class MessageValidateTagComponent extends FieldActionComponent {
	private TagSelectorPanel m_tagSelectorPanel = null;
	private RuleEditor m_ruleEditor;
	
	public MessageValidateTagComponent(FieldAction fa, TagDataStore tds) {
		super(fa, tds);
		buildPanel();
	}
	
	private void buildPanel() {
		double gap = 10;
		// Row 0 holds the tag selector, row 1 is a 5 pixel gap and row 2 holds the rule editor.
		double[][] size = {{0, TableLayout.FILL, gap}, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }};
		setLayout(new TableLayout(size));
		
		setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), BorderFactory.createEtchedBorder()));
		m_ruleEditor = new RuleEditor((( MessageValidateTagAction)getFieldAction()).getProcessRules(), GHMessages.MessageValidateTagComponent_exceptions);
		m_ruleEditor.getEditorComponent().addPropertyChangeListener(RuleEditor.TEXT_CHANGED_PROPERTY, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				fireEditorChanged();
			}
		});
		add(getTagSelectorPanel(), "1,0");
		add(m_ruleEditor.getEditorComponent(), "1,2");
		
	}
	private TagSelectorPanel getTagSelectorPanel() {
		if (m_tagSelectorPanel == null) {		
			// This cast requires a TagExpressionAction, and the cast in buildPanel requires a
			// MessageValidateTagAction.
			TagExpressionAction tea = (TagExpressionAction) getFieldAction();
			m_tagSelectorPanel = new TagSelectorPanel(getTagDataStore(), GHMessages.MessageValidateTagComponent_validateTag, false);
			// The field is already set, so these nested getTagSelectorPanel calls return the new
			// panel instead of building another.
			getTagSelectorPanel().setSelectedTag(tea.getExpression());
			// The selector starts enabled only when the action uses tags and has a non-empty
			// expression; a null expression counts as empty.
			getTagSelectorPanel().setSelectorEnabled(tea.isUseTags() && (tea.getExpression() != null && tea.getExpression().length() > 0));
			m_tagSelectorPanel.setTagSelectorListener(new TagSelectorListener() {
				@Override
				public void tagEnabled(boolean enabled) {
					fireEditorChanged();
				}

				@Override
				public void tagSelected(String tag) {
					fireEditorChanged();
				}
			});
		}
		return m_tagSelectorPanel;
	}
	@Override
	public void cancelEditing() {
	}
	@Override
	public boolean isEditing() {
		return false;
	}
	@Override
	public boolean stopEditing() {
		MessageValidateTagAction action = (MessageValidateTagAction) getFieldAction();
		if (action != null){
			action.setExpression(getTagSelectorPanel().getSelectedTag());
			action.setUseTags(getTagSelectorPanel().isSelectorEnabled());
			// Existing rules are cleared first so lines removed in the editor are dropped; the
			// method returns true in every case.
			action.clearProcessRules();
			
			for (String rule : m_ruleEditor.getRules()) {
				action.addProcessRule(rule);
			}
			
			return true;
		}
		return true;
	}
}
