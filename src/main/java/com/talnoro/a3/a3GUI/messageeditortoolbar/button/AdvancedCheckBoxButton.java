/*
 * Provides a toggle button that shows or hides the message tree's enabled-state columns. The flag
 * is kept as a Boolean under "advanced" in the shared context. The columns come from the current
 * view stored under AbstractViewToolbarButton.MESSAGE_VIEW_PROPERTY, asked for its columns with
 * that flag. The view buttons read the same flag when they switch views, so the two buttons stay
 * consistent.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeView;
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

public class AdvancedCheckBoxButton implements MessageEditorToolbarButton {

	public static final ToolbarContextAttributeSerialiser BOOLEAN_ATTRIBUTE_SERIALISER = new BooleanAttributeSerialiser();
	public static final String ADVANCED_PROPERTY = "advanced";

	private static final String SHOW_TOOL_TIP = GHMessages.AdvancedCheckBoxButton_showEnabledState;
	private static final String HIDE_TOOL_TIP = GHMessages.AdvancedCheckBoxButton_hideEnabledState;
	private static final String ICON_PATH = "com/talnoro/a3/a3GUI/images/fieldchooser.gif";

	private final MessageTree tree;
	private JToggleButton button;
	private final boolean showByDefault;

	public AdvancedCheckBoxButton(MessageTree tree, boolean showByDefault) {
		this.tree = tree;
		this.showByDefault = showByDefault;
	}

	@Override
	public JComponent getComponent(final ToolbarButtonContext context) {
		// The button is built once, and its listener keeps the context from this first call.
		if (this.button == null) {
			this.button = new JToggleButton();
			this.button.setIcon(GeneralGUIUtils.getIcon(ICON_PATH));
			this.button.setSelected(this.showByDefault);
			this.button.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The flag is stored even when no view is recorded yet, so a later view switch
					// still honours it.
					context.setAttribute(ADVANCED_PROPERTY, AdvancedCheckBoxButton.this.button.isSelected());
					setAdvancedPaneVisible(context, AdvancedCheckBoxButton.this.button.isSelected());
					setTooltip();
				}

			});

			setTooltip();
		}

		return this.button;
	}

	@Override
	public void initFromContext(ToolbarButtonContext context) {
		Boolean advancedPaneVisible = (Boolean) context.getAttribute(ADVANCED_PROPERTY);
		// This runs only when a value was restored. It then expects getComponent to have run,
		// because this.button is used without a null check.
		if (advancedPaneVisible != null) {
			setAdvancedPaneVisible(context, advancedPaneVisible);
			this.button.setSelected(advancedPaneVisible);
			setTooltip();
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Do Nothing.
	}

	private void setAdvancedPaneVisible(ToolbarButtonContext context, boolean visible) {
		MessageTreeView currentView = (MessageTreeView) context.getAttribute(AbstractViewToolbarButton.MESSAGE_VIEW_PROPERTY);
		// With no current view in the context, the columns are left unchanged.
		if (currentView != null) {
			this.tree.setVisibleColumns(currentView.getColumns(visible));
		}
	}

	private void setTooltip() {
		if (this.button != null) {
			// A selected button means the columns are showing, so the tooltip offers to hide them.
			String tooltip = this.button.isSelected() ? AdvancedCheckBoxButton.HIDE_TOOL_TIP : AdvancedCheckBoxButton.SHOW_TOOL_TIP;
			this.button.setToolTipText(tooltip);
		}
	}

}
