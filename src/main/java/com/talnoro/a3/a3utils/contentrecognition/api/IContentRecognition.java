package com.talnoro.a3.a3utils.contentrecognition.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * A recogniser identified by ID that scores how likely a node holds its kind of content.
 */
public interface IContentRecognition{

	String getID();

	/**
	 * Returns a confidence-level of what type of content is stored in this node
	 * @param n the node
	 * @return a confidence that a certain type of content is stored in this node
	 */
	int getConfidence(MessageFieldNode n);

}
