/*
 * Edits one field action group across tabs, one per supported category, each tab holding only the
 * group's actions of that category's outer type. populateActionsEditor loads a message field
 * node's group and rebuilds the tabs; populateMessageFieldNode gives the shared group back. A
 * wrapped component strategy decorates each tab and takes part in both transfers; by default it is
 * the identity strategy.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;

import java.awt.Component;

public class DefaultActionsEditorPanel<T extends MessageFieldNode> extends ActionsEditorPanel<T> {
	private static final WrappedComponentStrategy IDENTITY = new IdentityWrappedComponent();
	private FieldActionGroup m_fieldActionGroup = null;
	private final WrappedComponentStrategy m_strategy;
	private FieldActionTypeMediator m_mediator = null;
	private FieldActionCategory[] m_supportedFieldActionCategorys;

	/**
	 * Only this constructor builds straight away; the others wait until populateActionsEditor
	 * supplies a group.
	 */
	public DefaultActionsEditorPanel(
			ActionEditorPanelFactory factory,
			FieldActionGroup fieldActionGroup,
			FieldActionTypeMediator mediator,
			FieldActionCategory ... supportedFieldActionCategorys ){
		this(factory, supportedFieldActionCategorys);
		setValues(fieldActionGroup, mediator, factory.getActionTypeMediator());
	}
		
	DefaultActionsEditorPanel(ActionEditorPanelFactory factory, FieldActionCategory ... supportedFieldActionCategorys) {
		this(factory, IDENTITY,  supportedFieldActionCategorys); 
	}
	
	public DefaultActionsEditorPanel(ActionEditorPanelFactory factory, WrappedComponentStrategy strategy, FieldActionCategory ... supportedFieldActionCategorys) {
		super(factory);
		m_supportedFieldActionCategorys = supportedFieldActionCategorys;
		m_strategy = strategy;
	}

	@Override
	protected void addAll(FieldActionGroupEditor component) {
		// Adds the editor's group back into the one shared group that clear emptied.
		m_fieldActionGroup.addAll( component.getFieldActionGroup() );
	}

	@Override
	protected void addEditorTabs() {
		for( final FieldActionCategory category :  m_supportedFieldActionCategorys ) {
			addEditorTab( category.getName(), getTabComponent(category));
		}		
	}

	/**
	 * The group is split by the category's outer type, so a category of outer type 1 gets only
	 * type 1 actions.
	 */
	private FieldActionGroupEditor getTabComponent(FieldActionCategory category){
		return getEditorFactory().createFieldActionGroupEditor(
				category, 
				m_fieldActionGroup.getActionsOfType(category.getOuterType()), 
				m_mediator);
	}

	@Override
	protected void clear(FieldActionGroupEditor component) {
		// Ignores the editor and empties the whole shared group; stopEditing clears for every
		// editor before refilling.
		m_fieldActionGroup.clear();
	}

	@Override
	public void populateActionsEditor(final T messageFieldNode, FieldActionTypeMediator mediator, ActionTypeMediator actionTypes ) {
		// Rule lookup is off while the node is being edited and is turned back on when the group
		// is written back.
		messageFieldNode.setRuleLookupEnabled(false);
		m_strategy.populateActionsEditor(messageFieldNode);
		setValues(messageFieldNode.getFieldActionGroup(), mediator, actionTypes);
	}

	@Override
	protected Component createDecoratedTab(FieldActionGroupEditor component) {
		return m_strategy.createDecoratedTab(component);
	}
	
	private void setValues(FieldActionGroup fieldActionGroup, FieldActionTypeMediator mediator, ActionTypeMediator actionTypes) {
		// The factory gets the action type mediator before build() so the editors it creates use
		// it.
		getEditorFactory().actions(actionTypes);
		m_fieldActionGroup = fieldActionGroup;
		m_mediator = mediator;
		build();
	}
	
	@Override
	public void populateMessageFieldNode(final T messageFieldNode) {
		messageFieldNode.setRuleLookupEnabled(true);
		m_strategy.populateMessageFieldNode(messageFieldNode);
		messageFieldNode.setFieldActionGroup(m_fieldActionGroup);
	}
}
