/*
 * Holds the per-message settings for repeating-node handling: whether any repeating nodes exist,
 * whether nodes are cloned before being updated, and the processing context. When repeating nodes
 * exist, the constructor marks every tag of the RepeatingNodeContext for indexing on that
 * processing context. createRootMessageProcessor then returns either a processor bound to the
 * context or the no-op NONE.
 */
package com.talnoro.a3.a3utils.repeating;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.RepeatingNodeContext;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/*
 * Messages within Action based transports should derive their support for repeating nodes
 * from this class. The lifecycle looks like this:
 * 
 * - New Message Arrives, messages without repeating nodes can use {@link RepeatingNodeMessageSupport#createNonRepeatingSupport()}
 * - Each field node needing to be updated, is called through {@link #getProcessingNode(MessageFieldNode)} which
 *     returns either a clone of the node or the node itself for updating.
 */
public class RepeatingNodeMessageSupport {

	private final FieldActionProcessingContext m_processingContext;

	private final boolean m_cloneRequired;
	private final boolean m_containsRepeatingNodes;

	/**
	 * The null contexts are never dereferenced here, because the constructor uses them only when
	 * containsRepeatingNodes is true, and the root processor is then NONE.
	 */
	public static RepeatingNodeMessageSupport createNonRepeatingSupport() {
		return new RepeatingNodeMessageSupport(
				false, null, false, null);
	}

	public RepeatingNodeMessageSupport(boolean containsRepeatingNodes,
			RepeatingNodeContext context, boolean cloneRequired,
			FieldActionProcessingContext processingContext) {

		m_containsRepeatingNodes = containsRepeatingNodes;
		m_cloneRequired = cloneRequired;
		m_processingContext = processingContext;

		// if there are none there is no need to do any indexing work
		if (containsRepeatingNodes) {
			// When containsRepeatingNodes is true, both context and processingContext must be
			// non-null.
			for (String tagName : context.getTags()) {
				processingContext.setTagToBeIndexed(tagName);
			}
		}
	}

	/**
	 * Returns the processing node, allows for clone behavior or just return the same node.
	 */
	public MessageFieldNode getProcessingNode(MessageFieldNode node) {
		if (m_cloneRequired) {
			// With cloning off, updates apply to the caller's node itself; with cloning on, they
			// apply to whatever cloneNode returns.
			return node.cloneNode();
		} else {
			return node;
		}
	}

	/**
	 * This will be the root node processor for the Message.  If a message does not require 
	 * special processor support for repeating node you will get RepeatingNodeProcessor.NONE.
	 * 
	 * Otherwise a full processor over the processing context is returned.
	 */
	public RepeatingNodeProcessor createRootMessageProcessor() {
		// A new processor is built on each call, and all of them share the one processing context.
		return m_containsRepeatingNodes ? new RepeatingNodeProcessorImpl(
				m_processingContext) : RepeatingNodeProcessor.NONE;
	}

}
