package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.tags.TagDataStore;

/**
 * This class extends the AbstractMessageTreeValueEditor to allow for the editing of
 * filters of the leaf nodes within the message tree.
 * 
 */
public class MessageTreeFilterEditor extends AbstractMessageTreeValueEditor {

	/**
	 * Create a new MessageTreeFilterEditor to edit a leaf node of the given
	 * tree.
	 * 
	 * @param parent
	 *            The tree which contains the node to be edited
	 * @param tagStore
	 *            this will be used to provide tag data for the editor UI
	 * 
	 */
	public MessageTreeFilterEditor(final MessageTree parent, final TagDataStore tagStore) {
		// The null third argument leaves that option of the base editor unset for filters.
		super(parent, tagStore, null);
	}

	@Override
	protected void validateFieldValue(final MessageFieldNode leaf, final ActionResultCollection result) {

		// Reads index 0 without the empty check used in getValueToEdit, so behaviour on an empty
		// or null group depends on FieldActionGroup.
		final FieldAction currentAction = leaf.getFilterActionGroup().get(0);

		if (currentAction != null) {
			validate(leaf, result, currentAction);
		} else {
			// No filter action defined, so validate the entered text with an
			// equality action instead.
			final EqualityAction equalityAction = new EqualityAction();
			// The equality check compares against the raw text currently in the tag field.
			equalityAction.setValue(getJtfTagField().getText());
			equalityAction.validate(leaf, result);
		}
	}	

	@Override
	protected String getValueToEdit(MessageTreeValue mtv) {
		
		String valueToEdit = super.getValueToEdit(mtv);
		final MessageFieldNode selectedLeaf = mtv.getMessageFieldNode();
		// Rule lookup is disabled while the filter group is read, so that
		// rule templates are not resolved here.
		selectedLeaf.setRuleLookupEnabled(false);
		// We must check if there are any field actions in this filter group as we
		// must always attempt to obtain the currently defined filter.
		final FieldActionGroup filterActionGroup = selectedLeaf.getFilterActionGroup();
		if (filterActionGroup != null && !filterActionGroup.isEmpty()) {
			final FieldAction currentAction = filterActionGroup.get(0);

			// Non-editable first actions keep the value from the superclass.
			if (currentAction instanceof EditableFieldAction) {
				valueToEdit = ((EditableFieldAction) currentAction).getValue();
			}
		} else {
			// There are no field actions, therefore the filter must be empty so we
			// should not attempt to fill the filter edit field. 
			valueToEdit = "";
		}
		// Lookup is turned back on only on the normal path; if an exception occurs in between, it
		// stays off.
		selectedLeaf.setRuleLookupEnabled(true);		
		return valueToEdit;	
	}

}
