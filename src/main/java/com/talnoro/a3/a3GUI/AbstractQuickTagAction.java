/*
 * Turns a message-tree node's name into a tag reference of the form %%name%% and wires it into the
 * node's actions, creating the tag in the shared TagDataStore when it is absent. Three entry
 * points share one pattern: derive the tag name (short or full hierarchical name, falling back to
 * a default text), then find the action to reuse or replace. They may then ask the user through a
 * yes/no dialog shown over the parent component, and finally update or swap the action. Subclasses
 * choose which primary action types and instances are used through the abstract hooks.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.AbstractFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Abstract class that defines various quick tag actions.
 */
public abstract class AbstractQuickTagAction implements QuickTagAction {
	/**
	 * Matches a value that already holds a tag reference: %%, at least one character, %%, with
	 * anything around it. "a%%T%%b" matches; "%%%%" does not, as nothing lies between the markers.
	 * Without DOTALL, a value spanning lines does not match.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile(".*%%.{1,}%%.*");
	public static final int DEFAULT = 0;

	/**
	 * Set through setQuickTagActionContents and only read back by subclasses via
	 * getQuickTagActionContents; starts at DEFAULT.
	 */
	private int m_type = DEFAULT;

	private final TagDataStore m_tagDataStore;
	private final Component m_parent;

	/**
	 * Creates a new instance of the quick tag action
	 * @param tagDataStore the tag data store to use
	 * @param parent the component to display any messages relative to
	 */
    public AbstractQuickTagAction(final TagDataStore tagDataStore,
                                  final Component parent) {
		m_tagDataStore = tagDataStore;
		m_parent = parent;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talnoro.a3.a3GUI.QuickTagAction#setQuickTagActionContents(int)
	 */
    @Override
    public void setQuickTagActionContents(final int type) {
		m_type = type;
	}

	protected int getQuickTagActionContents() {
		return m_type;
	}

	protected Component getParent() {
		return m_parent;
	}

	protected TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	/**
	 * Adds a CopyStoreAction that stores the node's value into the derived tag, unless an action
	 * of type 2 in the node's STORE group already names that tag. Example: with a type-2 action
	 * for tag Price and derived name Price, nothing changes; with derived name Total, a second
	 * copy store for Total is added beside it. The tag is created empty only when the data store
	 * lacks it, so an existing tag keeps its value.
	 */
	protected void quickTagStoreAction(final MessageFieldNode node, final boolean fullPath) {
		String value = fullPath ? MessageProcessingUtils.getHierarchicalNodeFullName(node) :
									MessageProcessingUtils.getHierarchicalNodeName(node);
		if (value == null) {
			value = GHMessages.AbstractQuickTagAction_newTagDefault;
		}

		final FieldActionGroup storeActions = node.getFieldActionGroup().getActionsOfType(FieldAction.STORE);
		final List<FieldAction> copyStoreActions = new ArrayList<FieldAction>();
		for (int i = 0; i < storeActions.size(); i++) {
			final FieldAction action = storeActions.get(i);
			// Only type-2 store actions are compared below, and each one is cast to StoreAction
			// there.
			if (action.getActionType() == 2) {
				copyStoreActions.add(action);
			}
		}

		if (!copyStoreActions.isEmpty()) {
			// check to see if the value is the same
			boolean foundMatch = false;
			for (int i = 0; i < copyStoreActions.size(); i++) {
				final StoreAction action = (StoreAction) copyStoreActions.get(i);
				if (action.getTagName().equals(value)) {
					foundMatch = true;
					break;
				}
			}
			if (!foundMatch) {
				StoreAction newStoreAction = new CopyStoreAction();
				newStoreAction.setTagName(value);
				newStoreAction.setName(MessageProcessingUtils.getStoreActionDescription(node));
				node.getFieldActionGroup().add(newStoreAction);
				if (!getTagDataStore().contains(value)) {
					getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		else {
			// With no type-2 store action yet, the copy store is added without any name check.
			StoreAction newStoreAction = new CopyStoreAction();
			newStoreAction.setTagName(value);
			newStoreAction.setName(MessageProcessingUtils.getStoreActionDescription(node));
			node.getFieldActionGroup().add(newStoreAction);
			if (!getTagDataStore().contains(value)) {
				getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Subclass hooks: the action type code to compare with, the display name shown in the replace
	 * dialog, and the action instance to install for message nodes; the field trio below does the
	 * same for non-message nodes. The returned action is given the tag value and added to the
	 * node's group.
	 */
	protected abstract int getPrimaryMessageTagType();
	protected abstract String getPrimaryMessageTagName();
	protected abstract TagExpressionAction getPrimaryMessageTagAction();

	protected abstract int getPrimaryFieldType();
	protected abstract String getPrimaryFieldName();
	protected abstract TagExpressionAction getPrimaryFieldAction();

	/**
	 * Points the node's primary action at the tag. For a message node, an existing action of the
	 * subclass's message type is reused; any other action is replaced by one from
	 * getPrimaryMessageTagAction. Fields are handled the same way with the field type and
	 * getPrimaryFieldAction. Overwriting a non-empty value, or replacing an action (except on a
	 * message without children), asks first when confirmation is true; a No leaves the node
	 * unchanged.
	 */
	protected void quickTagPrimaryAction(final MessageFieldNode node, final boolean confirmation, final boolean fullPath) {
		String value = fullPath ? MessageProcessingUtils.getHierarchicalNodeFullName(node) :
									MessageProcessingUtils.getHierarchicalNodeName(node);
		if (value == null) {
			value = GHMessages.AbstractQuickTagAction_newTagDefault;
		}
		// Stays -1 when no dialog is shown; the checks below then pass on !confirmation alone.
		int retVal = -1;
		if (node.isMessage()) {
			final FieldAction action = node.getPrimaryAction();
			if (action.getActionType() == getPrimaryMessageTagType()) {
				TagExpressionAction msgTagAction = (TagExpressionAction) action;
				// An empty value is filled in without asking, since nothing is lost.
				if (msgTagAction.getValue().equals("")) { //$NON-NLS-1$
					msgTagAction.setValue("%%" + value + "%%");  //$NON-NLS-1$//$NON-NLS-2$
					if (!getTagDataStore().contains(value)) {
						getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				else {
					if (confirmation) {
						retVal = GeneralGUIUtils.showConfirmYesNo(MessageFormat.format(GHMessages.AbstractQuickTagAction_confirmOverWriteExitsingValue1, value), GHMessages.AbstractQuickTagAction_overWriteExisingValue1, getParent());
					}
					if ((retVal == GeneralGUIUtils.YES_OPTION) || !confirmation) {
						msgTagAction.setValue("%%" + value + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
						if (!getTagDataStore().contains(value)) {
							getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
			else {
				// with child fields, ask before replacing the message action
				if (node.getChildCount() > 0) {
					if (confirmation) {
						retVal = GeneralGUIUtils.showConfirmYesNo(
								MessageFormat.format(GHMessages.AbstractQuickTagAction_confirmOverWriteExitsingAction1,
										action.getActionName(), getPrimaryMessageTagName(), value),
								GHMessages.AbstractQuickTagAction_overWriteExisingAction1,
								getParent());
					}
					if ((retVal == GeneralGUIUtils.YES_OPTION) || !confirmation) {
						TagExpressionAction newMsgTagAction = getPrimaryMessageTagAction();
						newMsgTagAction.setValue("%%" + value + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
						if (!getTagDataStore().contains(value)) {
							getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// removing the old message action
						node.getFieldActionGroup().remove(action);
						// adding the new value action to the message node
						node.getFieldActionGroup().add(newMsgTagAction);
					}
				}
				else {
					// A message with no child fields is switched to the new action without any
					// dialog, even when confirmation is true.
					final TagExpressionAction newMsgTagAction = getPrimaryMessageTagAction();
					newMsgTagAction.setValue("%%" + value + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
					if (!getTagDataStore().contains(value)) {
						getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// Remove before add, so the group ends up holding the new action in place of
					// the old one rather than both.
					node.getFieldActionGroup().remove(action);
					node.getFieldActionGroup().add(newMsgTagAction);
				}
			}
		}
		else {
			final FieldAction action = node.getPrimaryAction();
			int actionType = action.getActionType();
			if (actionType == getPrimaryFieldType()) {
				// action already exists on this node - just update it
				TagExpressionAction valueAction = (TagExpressionAction) action;
				if (valueAction.getValue().equals("")) { //$NON-NLS-1$
					valueAction.setValue("%%" + value + "%%");  //$NON-NLS-1$//$NON-NLS-2$
					if (!getTagDataStore().contains(value)) {
						getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				else {
					if (confirmation) {
						retVal = GeneralGUIUtils.showConfirmYesNo(MessageFormat.format(GHMessages.AbstractQuickTagAction_confirmOverWriteExitsingValue2, value), GHMessages.AbstractQuickTagAction_overWriteExisingValue2, getParent());
					}
					if ((retVal == GeneralGUIUtils.YES_OPTION) || !confirmation) {
						// Read before setValue: afterwards the value is the tag reference and
						// would yield "". Example: a literal 42 becomes %%Name%% and, if Name is a
						// new tag, 42 is passed as newValue's third argument.
						String currentValue = getCurrentUnTaggedValue(valueAction);
						valueAction.setValue("%%" + value + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
						if (!getTagDataStore().contains(value)) {
							getTagDataStore().newValue(value, "", currentValue); //$NON-NLS-1$
						}
					}
				}
			}
			else {
				// action exists on the node but not of the same type - so replace with one of the required type.
				if (confirmation) {
					retVal = GeneralGUIUtils.showConfirmYesNo(MessageFormat.format(GHMessages.AbstractQuickTagAction_confirmOverWriteExitsingAction2, action.getActionName(), getPrimaryFieldName(), value), GHMessages.AbstractQuickTagAction_overWriteExisingAction2, getParent());
				}
				if ((retVal == GeneralGUIUtils.YES_OPTION) || !confirmation) {
					String currentValue = ""; //$NON-NLS-1$
					// Only a TagExpressionAction carries a literal to keep; any other old action
					// leaves the new tag seeded with "".
					if (action instanceof TagExpressionAction) {
						currentValue = getCurrentUnTaggedValue((TagExpressionAction) action);
					}
					TagExpressionAction newValueAction = getPrimaryFieldAction();
					newValueAction.setValue("%%" + value + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
					if (!getTagDataStore().contains(value)) {
						getTagDataStore().newValue(value, "", currentValue); //$NON-NLS-1$
					}
					// removing the old field action
					node.getFieldActionGroup().remove(action);
					// adding the new value action
					node.getFieldActionGroup().add(newValueAction);
				}
			}
		}
	}

	/**
	 * Same pattern as quickTagPrimaryAction, applied to the node's filter group with an
	 * EqualityAction; message nodes are left untouched. Only the first filter (index 0) is
	 * inspected or replaced; further filters stay as they are.
	 */
	protected void quickTagFilterAction(final MessageFieldNode node, final boolean confirmation, final boolean fullPath) {
		String value = fullPath ? MessageProcessingUtils.getHierarchicalNodeFullName(node) :
									MessageProcessingUtils.getHierarchicalNodeName(node);
		if (value == null) {
			value = GHMessages.AbstractQuickTagAction_newTagDefault;
		}
		int retVal = -1;
		if (!node.isMessage()) {
			FieldActionGroup filterGroup = node.getFilterActionGroup();
			// An empty group gets a new equality filter without any dialog.
			if (filterGroup.size() == 0) {
				// no existing action - so add a new value action
				EqualityAction newValueAction = new EqualityAction();
				newValueAction.setValue("%%" + value + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
				if (!getTagDataStore().contains(value)) {
					// A brand-new filter tag is seeded with an empty value. Other
					// branches seed it with "" or with the previous literal.
					getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				filterGroup.add(newValueAction);
			}
			else {
				// if there are existing filters - we need to replace it
				final FieldAction action = filterGroup.get(0);
				int actionType = action.getActionType();
				// Action type 0 is treated as a TagExpressionAction and updated in place; any
				// other type is replaced.
				if (actionType == 0) {
					// action already exists on this node - just update it
					TagExpressionAction valueAction = (TagExpressionAction) action;
					if (valueAction.getValue().equals("")) { //$NON-NLS-1$
						valueAction.setValue("%%" + value + "%%");  //$NON-NLS-1$//$NON-NLS-2$
						if (!getTagDataStore().contains(value)) {
							getTagDataStore().newValue(value, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					else {
						if (confirmation) {
							retVal = GeneralGUIUtils.showConfirmYesNo(MessageFormat.format(GHMessages.AbstractQuickTagAction_confirmOverWriteExitsingValue3, value), GHMessages.AbstractQuickTagAction_overWriteExisingValue3, getParent());
						}
						if ((retVal == GeneralGUIUtils.YES_OPTION) || !confirmation) {
							String currentValue = getCurrentUnTaggedValue(valueAction);
							valueAction.setValue("%%" + value + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
							if (!getTagDataStore().contains(value)) {
								getTagDataStore().newValue(value, "", currentValue); //$NON-NLS-1$
							}

						}
					}
				}
				else {
					// action exists on the node but not of the same type - so replace with one of the required type.
					if (confirmation) {
						retVal = GeneralGUIUtils.showConfirmYesNo(MessageFormat.format(GHMessages.AbstractQuickTagAction_confirmOverWriteExitsingAction3, action.getActionName(), EqualityAction.NAME, value), GHMessages.AbstractQuickTagAction_overWriteExisingAction3, getParent());
					}
					if ((retVal == GeneralGUIUtils.YES_OPTION) || !confirmation) {
						String currentValue = ""; //$NON-NLS-1$
						if (action instanceof TagExpressionAction) {
							currentValue = getCurrentUnTaggedValue((TagExpressionAction) action);
						}
						EqualityAction newValueAction = new EqualityAction();
						newValueAction.setValue("%%" + value + "%%"); //$NON-NLS-1$ //$NON-NLS-2$
						if (!getTagDataStore().contains(value)) {
							getTagDataStore().newValue(value, "", currentValue); //$NON-NLS-1$
						}
						// removing the old field action
						filterGroup.remove(action);
						// adding the new value action
						filterGroup.add(newValueAction);
					}
				}
			}
		}
	}

	/**
	 * Returns the action's literal value, or "" when it is not a TagExpressionAction or its value
	 * already contains a %%...%% reference, so a tag is never seeded with another tag reference.
	 * Example: "abc" gives "abc"; "x%%Old%%" gives "".
	 */
	protected String getCurrentUnTaggedValue(final AbstractFieldAction action) {
		String currentValue = null;
		if (action instanceof TagExpressionAction) {
			final TagExpressionAction tagAction = (TagExpressionAction) action;
			currentValue = tagAction.getValue();
			if (TAG_PATTERN.matcher(currentValue).matches()) {
				currentValue = "";
			}
		}
		else {
			currentValue = ""; //$NON-NLS-1$
		}
		return currentValue;
	}
}
