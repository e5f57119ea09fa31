/*
 * Provides the view toggle for the advanced message tree view. It supplies only the view, icon and
 * tooltip, and AbstractViewToolbarButton handles the clicks, context and restore.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.AdvancedMessageTreeView;
import com.talnoro.a3.nls.GHMessages;

import javax.swing.ButtonGroup;

public class AdvancedViewButton extends AbstractViewToolbarButton {

	private final static String TOOL_TIP = GHMessages.AdvancedViewButton_showAdvanceView;

	private static final String ICON_PATH = "com/talnoro/a3/a3GUI/images/viewadvanced.gif";

	/**
	 * One view instance is shared by all buttons of this class. A restored view still matches
	 * because isSameView compares classes.
	 */
	private static final MessageTreeView view = new AdvancedMessageTreeView();

	public AdvancedViewButton(ButtonGroup group, MessageTree tree, boolean showEnabledStatesDefault, MessageTreeView defaultView) {
		super(group, tree, showEnabledStatesDefault, defaultView);
	}

	@Override
	protected MessageTreeView getMessageTreeView() {
		return AdvancedViewButton.view;
	}

	@Override
	protected String getIconPath() {
		return ICON_PATH;
	}

	@Override
	protected String getToolTipText() {
		return TOOL_TIP;
	}

}
