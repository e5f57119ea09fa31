/*
 * Runs every registered precompiler over a message tree and gathers what they find into one
 * results object. Each precompiler receives the same object in registry order, so flags raised by
 * one are visible to later ones.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.extensions.messagecompilation.AbstractMessagePrecompiler;
import com.talnoro.a3.a3utils.extensions.messagecompilation.MessagePrecompilerRegistry;

public class MessageCompilationUtils {

	private MessageCompilationUtils() {
		// private constructor.
	}

	public static MessageCompilationResults compileMessage(MessageFieldNode message) {

		// A new object per call, so results never carry over between messages.
		MessageCompilationResults results = new MessageCompilationResults();

		for (AbstractMessagePrecompiler mc : MessagePrecompilerRegistry.getExtensions()) {
			mc.preCompilation(message, results);
		}

		return results;
	}


	public static class MessageCompilationResults {

		private boolean repeatingNode = false;
		private boolean containsFieldExpander = false;
		private boolean treeMutation = false;
		private boolean containsSOAPHeaderActions = false;
		private RepeatingNodeContext repeatingNodeContext;
		
		private boolean allowClone = true;


		/**
		 * A repeating node always counts as a tree mutation too, so it also makes a clone
		 * required.
		 */
		void flagRepeatingNode() {
			repeatingNode = true;
			flagTreeMutation();
		}

		void flagFieldExpander() {
			containsFieldExpander = true;
		}

		void flagTreeMutation() {
			treeMutation = true;
		}

		void setRepeatingNodeContext(RepeatingNodeContext repeatingNodeContext) {
			this.repeatingNodeContext = repeatingNodeContext;
		}

		public RepeatingNodeContext getRepeatingNodeContext() {
			return repeatingNodeContext;
		}

		public boolean containsRepeatingNode() {
			return repeatingNode;
		}

		/**
		 * True only when a tree mutation was flagged and disableClone was never called; no method
		 * here resets treeMutation or allowClone, so disabling wins. Example: repeating node
		 * flagged, then disableClone, gives false.
		 */
		public boolean isCloneRequired() {
			if (!allowClone) return false;
			if (containsTreeMutation()) return true;
			return false;
		}
		
		public void disableClone() {
			allowClone = false;
		}

		public boolean containsFieldExpander() {
			return containsFieldExpander;
		}

		public boolean containsTreeMutation() {
			return treeMutation;
		}

		public void setContainsSOAPHeaderActions(boolean containsSOAPProcessor) {
			containsSOAPHeaderActions = containsSOAPProcessor;
		}

		public boolean containsSOAPHeaderActions() {
			return containsSOAPHeaderActions;
		}

	}
}
