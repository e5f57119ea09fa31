/*
 * Builds phasers that tell, for a message node, which field actions belong to the pre, post and
 * all phases, each phase drawn from its own FieldActionGroupProvider. compose wraps three
 * providers in an immutable Compose. containsEnabledAction asks a phaser for the all group at each
 * node of a tree, recursing into children until it finds an enabled action.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;

import java.text.MessageFormat;

public class MessageActionProcessorPhasers {
	/**
	 * Delegates each phase to its matching provider. It keeps no results, so every call asks the
	 * provider again for the given node.
	 */
	private static final class Compose implements MessageActionProcessorPhaser {
		private final FieldActionGroupProvider all;
		private final FieldActionGroupProvider post;
		private final FieldActionGroupProvider pre;

		@Override
		public String toString() {
			return MessageFormat.format(GHMessages.MessageActionProcessorPhasers_composeString, this.all, this.pre, this.post);
		}

		/**
		 * The parameter order here is all, post, pre, the reverse of compose; compose passes each
		 * provider by name, so each lands in its own phase.
		 */
		private Compose(final FieldActionGroupProvider all, final FieldActionGroupProvider post, final FieldActionGroupProvider pre) {
			this.all = all;
			this.post = post;
			this.pre = pre;
		}

		@Override
		public FieldActionGroup pre(final MessageFieldNode node) {
			return this.pre.from(node);
		}

		@Override
		public FieldActionGroup post(final MessageFieldNode node) {
			return this.post.from(node);
		}

		@Override
		public FieldActionGroup all(final MessageFieldNode node) {
			return this.all.from(node);
		}
	}

	static MessageActionProcessorPhaser compose(final FieldActionGroupProvider pre, final FieldActionGroupProvider post, final FieldActionGroupProvider all) {
		return new Compose(all, post, pre);
	}

	/**
	 * <p>
	 * Answers true if <code>node</code> has an enabled action encapsulated by the <code>phaser</code>.
	 * </p>
	 * <p>
	 * Actions on children are also checked and the return value of this method will be true if any descendant of the node
	 * has such an action, although the <code>phaser</code> may encapsulate none of the actions on the node itself.
	 * </p>
	 * @param phaser The encapsulated actions
	 * @param node The node whose subtree of actions should be checked.
	 * @return true if an enabled action is found in the subtree
	 */
	public static boolean containsEnabledAction(MessageActionProcessorPhaser phaser, MessageFieldNode node) {
		// Only the all group is inspected; pre and post are not consulted here.
		for (FieldAction action: phaser.all(node)) {
			if (action.isEnabled()) {
				return true;
			}
		}

		// Children are checked only after the node's own actions, depth first, and the search
		// stops at the first enabled action found anywhere below. Recursion depth grows with the
		// depth of the node tree.
		for (MessageFieldNode child: node.getChildren()) {
			if (containsEnabledAction(phaser, child)) {
				return true;
			}
		}

		return false;
	}
}
