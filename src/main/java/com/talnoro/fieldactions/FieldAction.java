/*
 * Contract for an action attached to a message field. An action is processed against source and
 * target objects with a shared processing context, validated against a type, and can be persisted,
 * cloned and copied. Each action reports an outer type, one of the VALUE, VALIDATE and STORE
 * codes, and FieldActionCategory and FieldActionCategories use that code to map actions to
 * categories. Actions also report the names they depend on, the names they create or modify and
 * the tags they reference, in each case by adding to a collection the caller supplies.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Map;

/**
 * Defines the contract for an object able to modify the state and/or content of
 * a datastore.
 */
public interface FieldAction {

	/**
	 * Outer type code 0. These ints are also what FieldActionCategories writes to and reads from
	 * Config, so changing a value changes how saved ignore lists load.
	 */
	int VALUE = 0;
	/**
	 * Guava predicate for filtering collections of actions. It treats null as disabled and
	 * otherwise asks the action.
	 */
	Predicate< FieldAction> PREDICATE_ENABLED = new Predicate< FieldAction>() {
		@Override
		public boolean apply(final FieldAction t) {
			// Null is rejected here so that filtering a collection that holds null entries does
			// not throw.
			if (t == null) {
				return false;
			}
			return t.isEnabled();
		}
	};
	/**
	 * Localised label that goes with VALUE, kept beside the code it describes.
	 */
	String VALUE_STRING = GHMessages.FieldAction_value;

	/**
	 * Outer type code 1, shared by the VALIDATE and FILTER categories, so an outer type alone
	 * cannot tell a filter action from a validation action.
	 */
	int VALIDATE = 1;
	String VALIDATE_STRING = GHMessages.FieldAction_validate;

	/**
	 * Outer type code 2, mapped to the STORE category.
	 */
	int STORE = 2;
	String STORE_STRING = GHMessages.FieldAction_store;

	/**
	 * Processes the field action.
	 *
	 * @param context The context of the current iteration.
	 * @param fieldActionResults
	 *            List of messages generated from the field action. Messages may
	 *            be added to this list while processing takes place. By
	 *            convention, 'OK', else information, warning or error messages
	 *            must all be added prior to processing. For example, as a 'for'
	 *            action processes, it may encounter items that trigger field
	 *            actions: where these field actions generate information,
	 *            warning or error messages, these must be added to the list.
	 *            This is to allow validation actions to know with certainty
	 *            whether any messages have already been created. Presentation
	 *            systems may choose when (eg. within processing or at the end)
	 *            to provide users with appropriate response messages, and thus
	 *            the order in which the list contents is typically processed
	 *            determines the order in which these responses appear.
	 * @param source
	 *            The source object and context.
	 * @param target
	 *            The target object and context.
	 * @param optionalTarget
	 *            An optional target object and context; may be <code>null</code>.
	 */
	void process(FieldActionProcessingContext context,
			ActionResultCollection fieldActionResults, FieldActionObject source,
			FieldActionObject target, Map<Object, Object> optionalTarget);

	/**
	 * Processes the field action.
	 *
	 * @param context The context of the current iteration.
	 * @param fieldActionResults  See {@link #process(FieldActionProcessingContext, ActionResultCollection, FieldActionObject, FieldActionObject, Map)}
	 * @param source
	 *            The source object and context.
	 * @param target
	 *            The target object and context.
	 * @deprecated Use {@link #process(FieldActionProcessingContext, ActionResultCollection, FieldActionObject, FieldActionObject, Map)}
	 */
	@Deprecated
	void process(FieldActionProcessingContext context, ActionResultCollection fieldActionResults,
			FieldActionObject source, FieldActionObject target);

	/**
	 * Validates the field action against the given type.
	 *
	 * @param type
	 *            The target type.
	 * @param results
	 *            Receives all validation messages.
	 */
	void validate(FieldActionObject type, ActionResultCollection results);

	/**
	 * @return The outer 'convenience' type of this action.
	 */
	int getOuterType();

	/**
	 * @return The localised 'convenience' type of this action.
	 */
	int getActionType();

	/**
	 * @return The localised name of the action, as should be represented within
	 *         the UI.
	 */
	String getActionName();

	/**
	 * @return If non-<code>null</code>, a description indicating something
	 *         about the action or how it will execute in the current context.
	 *         Eg.: indicate early termination, that there will be no triggered
	 *         validation actions or will effectively operate as an exception
	 *         action, that only the first element of an 'array of' target will
	 *         have this action executed, that store actions will be prevented,
	 *         that messages will be network sent, etc.
	 */
	String getDescription();

	/**
	 * @return <code>true<code> if the action is enabled.
	 */
	boolean isEnabled();

	/**
	 * Assign a value to enable flag
	 * @param isEnabled
	 */
	void setEnabled(boolean isEnabled);

	/**
	 * @return An identical clone of this action..
	 */
	FieldAction cloneAction();

	/**
	 * Writes the action's settings into a Config. restoreState reads from the same kind of Config.
	 */
	void saveState(Config config);

	void restoreState(Config config);

	/**
	 * Get the name of the action.
	 *
	 * @return May be <code>null</code>.
	 */
	String getName();

	/**
	 * Set the name of the action.
	 *
	 * @param name
	 *            May be <code>null</code>.
	 */
	void setName(String name);

	/**
	 * In an mutable structure, what is it that this action depends on. eg. it
	 * may depend on the position/numbering of sibling nodes or the data used to
	 * create the actions.
	 */
	void getDependencies(Collection<? super String> col);

	/**
	 * In an mutable structure, what is it that this action creates/modifies.
	 */
	void getDependents(Collection<? super String> col);

	/**
	 * Get the tags that this action references.
	 * @param col Collection into which the referenced tag identifiers should be inserted.
	 */
	void getTagNames(Collection<? super String> col);

	boolean collapseOnSerialisation();

	/**
	 * Copy this action into the provided target and returns the target.
	 *
	 * @param target The object to receive the copied action properties
	 * @return The target object passed in and mutated, or a new object created from it
	 */
	public <T extends FieldAction> T copyTo(T target);
}
