package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Interface for modifying MessageFieldNodes on re-use
 */
public interface NodeTransformation {
	/**
	 * Changes the node in place; the result carries no return value.
	 */
	void transform(MessageFieldNode node);
	
	/**
	 * @return the I18N'd type of NodeTransformation
	 */
	String getType();
}
