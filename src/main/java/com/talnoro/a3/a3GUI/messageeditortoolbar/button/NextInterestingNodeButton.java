/*
 * Adds a toolbar button that moves the tree selection forward to the next node accepted by the
 * given predicate, bound to Alt+Down. The base cycle-node class does all the work, using the
 * walker direction it creates by default.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.google.common.base.Predicate;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.KeyStroke;

public class NextInterestingNodeButton extends AbstractCycleNodeButton {
	private static final String NAME = "next";
	private static final KeyStroke ALT_DOWN_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
	/**
	 * The placeholders are filled with the platform's localized names for the Alt modifier and the
	 * Down key, so the tooltip matches the real shortcut.
	 */
	private static final String TOOL_TIP = MessageFormat.format(GHMessages.NextInterestingNodeButton_nextTooltip, InputEvent.getModifiersExText(InputEvent.ALT_DOWN_MASK), KeyEvent.getKeyText(KeyEvent.VK_DOWN));
	private static final String ICON_PATH = "com/talnoro/ghTester/images/arrow_down_green.png";

	public NextInterestingNodeButton(MessageTree tree, Predicate<MessageFieldNode> nodeCyclingPredicate) {
		super(tree, nodeCyclingPredicate, ICON_PATH, TOOL_TIP, ALT_DOWN_KEYSTROKE, NAME);
	}
}
