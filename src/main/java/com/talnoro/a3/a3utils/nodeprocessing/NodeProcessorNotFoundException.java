/*
 * Unchecked exception whose message is the missing processor ID; createNodeProcessorConfiguration
 * throws it for a non-null ID with no registered factory.
 */
package com.talnoro.a3.a3utils.nodeprocessing;

/**
 * An exception thrown when a node processor is not found
 */
public class NodeProcessorNotFoundException extends RuntimeException {

    // Constructors
    /**
     * @param formatterID
     *            The ID of the node formatter that was not found in the
     *            NodeProcessorManager
     */
    public NodeProcessorNotFoundException(String formatterID) {
        super(formatterID);
    }
}
