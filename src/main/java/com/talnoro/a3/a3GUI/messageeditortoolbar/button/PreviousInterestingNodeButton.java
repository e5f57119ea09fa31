/*
 * Adds a toolbar button that moves the tree selection back to the previous node accepted by the
 * given predicate, bound to Alt+Up. It reuses the base cycle-node logic and changes only the
 * walker's direction.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.JTreeWalker;
import com.google.common.base.Predicate;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JTree;
import javax.swing.KeyStroke;

public class PreviousInterestingNodeButton extends AbstractCycleNodeButton {
	private static final String NAME = "previous";
	private static final KeyStroke ALT_UP_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK);
	/**
	 * The placeholders are filled with the localized names for the Alt modifier and the Up key.
	 */
	private static final String TOOL_TIP = MessageFormat.format(GHMessages.PreviousInterestingNodeButton_previousTooltip, InputEvent.getModifiersExText(InputEvent.ALT_DOWN_MASK), KeyEvent.getKeyText(KeyEvent.VK_UP));
	private static final String ICON_PATH = "com/talnoro/ghTester/images/arrow_up_green.png";

	public PreviousInterestingNodeButton(MessageTree tree, Predicate<MessageFieldNode> nodeCyclingPredicate) {
		super(tree, nodeCyclingPredicate, ICON_PATH, TOOL_TIP, ALT_UP_KEYSTROKE, NAME);
	}

	/**
	 * Takes the base class's walker and reverses it, so the search runs towards earlier nodes
	 * while the base class's stepping logic stays the same.
	 */
	@Override
	protected JTreeWalker createWalker(JTree tree) {
		return super.createWalker(tree).backwards();
	}
}
