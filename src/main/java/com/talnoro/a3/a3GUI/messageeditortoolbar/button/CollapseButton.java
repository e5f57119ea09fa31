/*
 * Adds a toolbar button that collapses every node of the message tree it was given. The Swing
 * button is built on first request and then reused. Clicking sends a COLLAPSE_ALL node action
 * straight to the tree. The toolbar context is ignored, and the button never reports property
 * changes.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class CollapseButton implements MessageEditorToolbarButton {

	private static final String TOOL_TIP = GHMessages.CollapseButton_collapseSelet;
	private static final String ICON_PATH = "com/talnoro/ghTester/images/collapseallnodes.gif"; //$NON-NLS-1$
	private JButton button;

	private final MessageTree tree;

	public CollapseButton(MessageTree tree) {
		this.tree = tree;
	}

	@Override
	public JComponent getComponent(ToolbarButtonContext context) {
		// Built on first use and cached, so every context gets the same JButton and its single
		// listener.
		if (button == null) {
			button = new JButton();
			button.setIcon(GeneralGUIUtils.getIcon(ICON_PATH));
			button.setToolTipText(TOOL_TIP);
			button.setFocusPainted(false);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The event source is the anonymous listener, not this toolbar button, because
					// `this` here refers to the inner class.
					tree.actionPerformed(new NodeActionEvent(this, new NodeAction(NodeActionType.COLLAPSE_ALL), 0));
				}
			});
		}
		return button;
	}

	/**
	 * The button keeps no context-dependent state, so there is nothing to restore.
	 */
	@Override
	public void initFromContext(ToolbarButtonContext context) {

	}

	/**
	 * Listeners are discarded because this button has no properties that change.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {

	}
}
