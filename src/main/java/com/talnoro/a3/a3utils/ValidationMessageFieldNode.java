/*
 * Subclass of SubscriberMessageFieldNode that adds no state; each constructor passes straight to
 * the matching superclass one.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.type.Type;
import com.talnoro.utils.HeterogeneousContainer;

public class ValidationMessageFieldNode extends SubscriberMessageFieldNode {

	public ValidationMessageFieldNode(String assocDefName, Type coreType) {
		super(assocDefName, coreType);
	}

	public ValidationMessageFieldNode() {
		super();
	}

	public ValidationMessageFieldNode(HeterogeneousContainer contextObjects) {
		super(contextObjects);
	}

	
	/**
	 * New nodes stay of this subtype and share this node's tree context objects.
	 */
	@Override
	protected MessageFieldNode createNew() {
		return new ValidationMessageFieldNode(getTreeContext());
	}
}
