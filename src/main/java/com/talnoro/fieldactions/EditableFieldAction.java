package com.talnoro.fieldactions;

/**
 * An action that can be edited thorough an editor component.
 */
public interface EditableFieldAction {

	/**
	 * To obtain the current value the editor has of the action
	 *
	 * @return String  the value within the editor
	 */
	String getValue();

	/**
	 * Sets the object to be edited
	 * @param value
	 */
	void setValue(String value);

	/**
	 * @return boolean <code>true</code> if the user can edit.
	 */
	boolean isEditable();

	/**
	 * If this field action is not editable
	 * setting this enabled value will gray out the component and mark the action disabled
	 */
	void setEnabled(boolean value);
}
