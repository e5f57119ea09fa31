package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * {@link MessageActionProcessor} uses a {@link MessageActionProcessorPhaser} to describe the degree of "parallelism" to perform
 * during processing. See {@link MessageActionProcessorPhasers} for a collection of base phaser implementations.
 */
public interface MessageActionProcessorPhaser {

	/**
	 * Gets the field action group providing actions which are evaluated before the node is expanded. See
	 *  {@link #post(MessageFieldNode)}
	 * @param node the node being processed
	 * @return pre actions.
	 */
	FieldActionGroup pre(MessageFieldNode node);

	/**
	 * Gets the field action group providing actions which are evaluated after the node is expanded. See
	 * {@link #pre(MessageFieldNode)}
	 * @param node the node being processed
	 * @return post actions.
	 */
	FieldActionGroup post(MessageFieldNode node);

	/**
	 * Gets the field action group providing all actions - irrespective of when they evaluate relative to node expansion.
	 * See {@link #post(MessageFieldNode)} , {@link #pre(MessageFieldNode)}
	 * @param node the node being processed
	 * @return all actions.
	 */
	FieldActionGroup all(MessageFieldNode node);
}
