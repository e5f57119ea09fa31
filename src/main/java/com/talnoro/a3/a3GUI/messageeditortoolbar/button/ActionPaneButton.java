/*
 * Provides a toggle button that shows or hides the editor's action pane. A click, or a restored
 * value, calls editor.rebuild with the selected state. The state is stored as a Boolean under
 * "action.pane" in the shared context, and the tooltip is updated so it describes what the next
 * click will do.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.DefaultMessageEditorPanel;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarContextAttributeSerialiser;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class ActionPaneButton implements MessageEditorToolbarButton {

	public static final ToolbarContextAttributeSerialiser BOOLEAN_ATTRIBUTE_SERIALISER = new BooleanAttributeSerialiser();
	public static final String ACTION_PANE_PROPERTY = "action.pane";

	private final static String HIDE_TOOL_TIP = GHMessages.ActionPaneButton_hideActPane;
	private final static String SHOW_TOOL_TIP = GHMessages.ActionPaneButton_showActPane;

	private static final String ICON_PATH = "com/talnoro/a3/a3GUI/images/previewpane.gif";

	private final DefaultMessageEditorPanel editor;
	private JToggleButton button;

	private final boolean defaultState;

	public ActionPaneButton(DefaultMessageEditorPanel editor, boolean defaultState) {
		this.editor = editor;
		this.defaultState = defaultState;
	}

	@Override
	public JComponent getComponent(final ToolbarButtonContext context) {
		// The button is built once, and its listener keeps the context from this first call.
		if (this.button == null) {
			this.button = new JToggleButton();
			this.button.setIcon(GeneralGUIUtils.getIcon(ICON_PATH));
			this.button.setSelected(this.defaultState);
			this.button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The state is recorded before the rebuild, so a later saveState reflects this
					// click.
					context.setAttribute(ACTION_PANE_PROPERTY, ActionPaneButton.this.button.isSelected());
					ActionPaneButton.this.editor.rebuild(ActionPaneButton.this.button.isSelected());
					setTooltip();
				}
			});
			setTooltip();
		}

		return this.button;
	}

	@Override
	public void initFromContext(ToolbarButtonContext context) {
		Boolean showActionPane = (Boolean) context.getAttribute(ACTION_PANE_PROPERTY);
		// Nothing happens when no value was saved or the button was not yet created, so calling
		// this early is harmless.
		if (showActionPane != null && this.button != null) {
			this.button.setSelected(showActionPane);
			this.editor.rebuild(showActionPane);
			setTooltip();
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Nothing to do.
	}

	private void setTooltip() {
		if (this.button != null) {
			// A selected button means the pane is showing, so the tooltip offers to hide it.
			String tooltip = this.button.isSelected() ? ActionPaneButton.HIDE_TOOL_TIP : ActionPaneButton.SHOW_TOOL_TIP;
			this.button.setToolTipText(tooltip);
		}
	}

}
