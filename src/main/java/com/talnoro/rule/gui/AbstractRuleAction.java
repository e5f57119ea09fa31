/*
 * Base for rule cache menu actions that work on a fixed list of message field nodes and an
 * optional message tree, giving them a shared matchability test and a tree refresh helper.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.rule.RuleCacheUtils;

import java.util.List;

import javax.swing.AbstractAction;

abstract class AbstractRuleAction extends AbstractAction {

	private final List<MessageFieldNode> nodes;
	private final MessageTree tree;

	AbstractRuleAction(String name, List<MessageFieldNode> nodes, MessageTree tree) {
		super(name);
		this.nodes = nodes;
		this.tree = tree;
	}

	List<MessageFieldNode> getNodes() {
		return nodes;
	}

	MessageTree getTree() {
		return tree;
	}

	/**
	 * The refresh is skipped when no tree was supplied, which is the case for EditRuleCacheAction.
	 */
	void updateTreeNode(MessageFieldNode node) {
		if (getTree() != null) {
			MessageEditorActionUtils.updateMessageTree(getTree(), node, false);
		}
	}

	/**
	 * Returns true for an empty list, and false as soon as one node fails isRuleMatchable.
	 */
	protected static boolean areAllNodesRuleMatchable(List<MessageFieldNode> nodes) {
		for (MessageFieldNode node : nodes) {
			if (RuleCacheUtils.isRuleMatchable(node) == false) {
				return false;
			}
		}

		return true;
	}
}
