/*
 * Carries a MessageFieldNode and a FieldActionProcessingContext together as the context object
 * given to OpaqueType methods. Both are set once at construction and are only read afterwards.
 */
package com.talnoro.type.spi;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/**
 * An implementation of the OpaqueTypeContext that stores a MessageFieldNode and 
 * FieldActionProcessingContext
 *
 */
public class MessageFieldNodeOpaqueTypeContext implements OpaqueTypeContext {

	private final MessageFieldNode node;
	private final FieldActionProcessingContext fieldActionProcessingContext;

	/**
	 * Both arguments are stored as given, with no null check.
	 */
	public MessageFieldNodeOpaqueTypeContext(MessageFieldNode node, FieldActionProcessingContext fieldActionProcessingContext) {
		this.node = node;
		this.fieldActionProcessingContext = fieldActionProcessingContext;
	}

	public MessageFieldNode getNode() {
		return node;
	}

	public FieldActionProcessingContext getFieldActionProcessingContent() {
		return fieldActionProcessingContext;
	}
}
