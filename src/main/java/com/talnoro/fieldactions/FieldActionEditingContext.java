package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Provide generic node type operations for field action management
 *
 */
public interface FieldActionEditingContext {

	/**
	 * Generate a well-formed action value for the specified node
	 *
	 * @return String - generated value
	 */
	String generateActionValue();

	/**
	 * Generate a user friendly identification of the action
	 *
	 * @return String - generated name
	 */
	String generateActionName();

	/**
	 * Is the information this node represents already held at it's root
	 *
	 * @return true if it is, false otherwise
	 */
	boolean isExpandedRoot();

	/**
	 * @return Underlying node currently being used in computations.
	 */
	MessageFieldNode getMessageFieldNode();
}
