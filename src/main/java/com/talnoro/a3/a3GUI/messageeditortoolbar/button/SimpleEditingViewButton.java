/*
 * A view toggle button that switches the message tree to the simple editing view. It supplies the
 * view, icon and tooltip to the base view-button class, which handles grouping, switching and the
 * default view.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleEditingMessageTreeView;
import com.talnoro.a3.nls.GHMessages;

import javax.swing.ButtonGroup;

public class SimpleEditingViewButton extends AbstractViewToolbarButton {

	private static final String TOOL_TIP = GHMessages.SimpleEditingViewButton_showSimpleEditView;
	private static final String ICON_PATH = "com/talnoro/a3/a3GUI/images/viewsimpleediting.gif"; //$NON-NLS-1$
	/**
	 * Static, so every instance of this button shares one SimpleEditingMessageTreeView.
	 */
	private static final MessageTreeView view = new SimpleEditingMessageTreeView();

	public SimpleEditingViewButton(ButtonGroup group, MessageTree tree, boolean showEnabledStatesDefault, MessageTreeView defaultView) {
		super(group, tree, showEnabledStatesDefault, defaultView);
	}

	@Override
	protected MessageTreeView getMessageTreeView() {
		return view;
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
