/*
 * Per-resource strategy for shaping the FieldActionGroup on message nodes. It names the primary
 * category and whether the resource publishes, and it creates or selects the primary action and
 * sets values on a node's actions. It can replace an action with its nullable variant. It also
 * makes sure leaf and message nodes carry primary, validate and modify actions, and reports which
 * categories the resource supports and whether validation is added by default.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.Set;

/**
 * Helper object to handle specific transformations of an {@link FieldActionGroup} based on the active resource
 *
 */
public interface FieldActionFactory {

	FieldActionCategory getPrimaryActionCategory();

	/**
	 * Replace the action with the nullable version if the containing node is an array or is nullable
	 * @param action
	 * @param isNullable
	 * @return
	 */
	FieldAction replacementNullableAction (final FieldAction action, final boolean isNullable);

	boolean setValueOnActions(final MessageFieldNode node, final Object value);

	/**
	 * Chooses the primary action for the node from the actions given.
	 */
	FieldAction getPrimaryAction(final Iterable<? extends FieldAction> actions, MessageFieldNode node);


	/**
	 * Ensure leaf nodes have a primary action
	 *
	 * @param node
	 * @param group
	 */
	void ensureMessagePrimaryAction(MessageFieldNode node, FieldActionGroup group);

	/**
	 * Ensure leaf nodes have a primary action if they have a value
	 *
	 * @param node
	 * @param group
	 */
	void ensureLeafPrimaryAction(MessageFieldNode node, FieldActionGroup group);

	/**
	 * Transforms the actions of the group for the containing node.
	 *
	 * @param group
	 * @param containingNode
	 */
	@Deprecated
	void transformActions(final FieldActionGroup group, final MessageFieldNode containingNode);

	/**
	 * Ensure leaf nodes have at least one validation action
	 *
	 * @param node
	 * @param group
	 */
	void ensureLeafValidateActions(final MessageFieldNode node, final FieldActionGroup group);


	/**
	 * Ensure leaf nodes have at least one store action if they have a value
	 *
	 * @param node
	 * @param group
	 */
	void ensureLeafModifyActions(final MessageFieldNode node, final FieldActionGroup group);

	void ensureMessageModifyActions(final MessageFieldNode node, final FieldActionGroup group);

	/**
	 * Whether a validation action should be added by default.
	 *
	 * @return <code>true</code> If an action should be added on behalf of the user
	 */
	boolean isValidateEnabledByDefault();

	Set<FieldActionCategory> getSupportedFieldActionCategories();

	/**
	 * Creates a new primary action from a value, the counterpart to getPrimaryAction selecting one
	 * that already exists.
	 */
	FieldAction createPrimaryAction(Object value);

	boolean isPublisher();

}
