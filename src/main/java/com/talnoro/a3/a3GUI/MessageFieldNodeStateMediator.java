/*
 * Lets the editor ask, for each message field node, whether that node will be processed;
 * implementations decide the answer.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Interface used by the editor panel (i.e. MessageEditorPanel and its derived classes/types) to query some state about nodes, outside of the realm of defn stuff.
 */
public interface MessageFieldNodeStateMediator {

	boolean isNodeGoingToBeProcessed(MessageFieldNode node);

}
