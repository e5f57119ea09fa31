/*
 * Extends the default actions editor panel with a Filter tab for editing the node's filter action
 * group. populateActionsEditor must run first, because it captures the node's filter group and
 * builds its editor before the superclass fills in the rest. addEditorTabs puts the Filter tab
 * ahead of the inherited tabs, and clear and addAll send the FILTER category to the captured group
 * while passing other categories to the superclass. populateMessageFieldNode writes the group back
 * onto the node.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldActionTypeMediator;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;

public class FilterActionsEditorPanel extends DefaultActionsEditorPanel<MessageFieldNode> {

	private FieldActionGroup m_filterActionGroup = null;
	private FieldActionGroupEditor m_filterActionGroupEditor = null;

	public FilterActionsEditorPanel(ActionEditorPanelFactory editorFactory, FieldActionCategory... supportedFieldActionGroups) {
		super(editorFactory, supportedFieldActionGroups);
	}

	public FilterActionsEditorPanel(ActionEditorPanelFactory editorFactory, WrappedComponentStrategy wrappedComponentStrategy, FieldActionCategory... supportedFieldActionGroups) {
		super(editorFactory, wrappedComponentStrategy, supportedFieldActionGroups);
	}

	@Override
	protected void clear(FieldActionGroupEditor actionGroupEditor) {
		if (actionGroupEditor.getCategory() == FieldActionCategory.FILTER) {
			// Both this and addAll use m_filterActionGroup, so they fail with a null reference if
			// populateActionsEditor has not run yet.
			this.m_filterActionGroup.clear();
		} else {
			super.clear(actionGroupEditor);
		}
	}

	@Override
	protected void addAll(FieldActionGroupEditor actionGroupEditor) {
		if (actionGroupEditor.getCategory() == FieldActionCategory.FILTER) {
			this.m_filterActionGroup.addAll(actionGroupEditor.getFieldActionGroup());
		} else {
			super.addAll(actionGroupEditor);
		}
	}

	@Override
	public void populateActionsEditor(MessageFieldNode messageFieldNode, FieldActionTypeMediator fieldActionMediator, ActionTypeMediator actionTypeMediator) {
		this.m_filterActionGroup = messageFieldNode.getFilterActionGroup();

		// The editor is given only the group's actions of type 1, together with a mediator that
		// allows any action type to be removed from any group.
		this.m_filterActionGroupEditor = getEditorFactory().createFieldActionGroupEditor(FieldActionCategory.FILTER, m_filterActionGroup.getActionsOfType(FieldAction.VALIDATE), new DefaultFieldActionTypeMediator(messageFieldNode) {
			@Override
			public boolean canRemoveAction(Class<? extends FieldAction> actionType, FieldActionGroup sourceActionGroup) {
				return true;
			}
		});

		super.populateActionsEditor(messageFieldNode, fieldActionMediator, actionTypeMediator);
	}

	@Override
	protected void addEditorTabs() {
		addEditorTab(GHMessages.FilterActionsEditorPanel_filter, this.m_filterActionGroupEditor);
		super.addEditorTabs();
	}

	@Override
	public void populateMessageFieldNode(MessageFieldNode node) {
		super.populateMessageFieldNode(node);
		node.setFilterActionGroup(m_filterActionGroup);
	}
}
