/*
 * The contract for processors that update repeat indexes inside message field nodes, either
 * directly or from a source node. Processors form a tree through createChild, can be copied onto a
 * new processing context, and hold modification listeners. NONE stands in wherever a message has
 * no repeating nodes.
 */
package com.talnoro.a3.a3utils.repeating;

import com.talnoro.a3.a3utils.MFNModificationListener;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionProcessingContext;

public interface RepeatingNodeProcessor {

	/**
	 * NONE returns itself from createChild and copy, so a whole tree of NONE is one shared
	 * instance. Every update and listener method does nothing, which means added listeners are
	 * never notified.
	 */
	RepeatingNodeProcessor NONE = new RepeatingNodeProcessor() {

		@Override
		public RepeatingNodeProcessor createChild(int childIndex) {
			return this;
		}

		@Override
		public void postProcess() {
			// no-op
		}

		@Override
		public void processChildRepeatingNodes(MessageFieldNode node) {
			// No-op
		}

		@Override
		public void processChildRepeatingNodes(MessageFieldNode node,
				MessageFieldNode source) {
			// No-op
		}

		@Override
		public void addModificationListener(MFNModificationListener listener) {

		}

		@Override
		public void removeModificationListener(MFNModificationListener listener) {

		}

		@Override
		public RepeatingNodeProcessor copy(FieldActionProcessingContext context) {
			// The context is ignored because NONE holds no state.
			return this;
		}
	};

	/**
	 * @param processingContext
	 * @return a deep copy of the node processor with the provided context.
	 */
	RepeatingNodeProcessor copy(FieldActionProcessingContext processingContext);

	RepeatingNodeProcessor createChild(int childIndex);

	/**
	 * A producing chain of node processors does not emmit any events until
	 * postProcess is called.
	 */
	void postProcess();

	/**
	 * Update all the indexes within the provided message field node by
	 * processing the node.
	 * 
	 * @param node
	 */
	void processChildRepeatingNodes(MessageFieldNode node);

	/**
	 * Update the indexes within the message field node by means of
	 * the source node
	 * 
	 * @param node
	 * @param source
	 */
	void processChildRepeatingNodes(MessageFieldNode node, MessageFieldNode source);

	/**
	 * Add a modification listener for a contained field nodes..
	 */
	void addModificationListener(MFNModificationListener listener);

	/**
	 * @param listener
	 *            the listener to unregister from all children
	 */
	void removeModificationListener(MFNModificationListener listener);

}
