/*
 * Finds the node holding the main message payload within a given source node.
 */
package com.talnoro.a3.a3utils;

public interface PayloadMediator {
	/**
	 * Get the node that encapsulates the main A3 message payload.
	 * 
	 * @param sourceNode
	 * @return The payload node
	 */
	MessageFieldNode getPayload(MessageFieldNode sourceNode);
}
