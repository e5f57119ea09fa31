/*
 * Provides a toggle button that switches the message tree to one view, with the subclass giving
 * the view, icon and tooltip. The buttons share a ButtonGroup, so one view is selected at a time.
 * A click sets the tree's columns from the view and records the view in the context under "view",
 * where AdvancedCheckBoxButton reads it. VIEW_ATTRIBUTE_SERIALISER saves a view as its perspective
 * type and maps that string back to a view when state is restored.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.AdvancedMessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleEditingMessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3GUI.editor.messageeditor.TreeOnlyMessageTreeView;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarContextAttributeSerialiser;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public abstract class AbstractViewToolbarButton implements MessageEditorToolbarButton {

	/**
	 * Deserialising returns one of four shared instances, not a subclass's own view object.
	 * isSameView therefore compares classes, not identity.
	 */
	public static final ToolbarContextAttributeSerialiser VIEW_ATTRIBUTE_SERIALISER = new ToolbarContextAttributeSerialiser() {
		private final MessageTreeView[] views = {
				new TreeOnlyMessageTreeView(),
				new SimpleMessageTreeView(),
				new SimpleEditingMessageTreeView(),
				new AdvancedMessageTreeView()};

		@Override
		public String serialise(Object value) {
			MessageTreeView view = (MessageTreeView) value;

			// A null result makes ToolbarButtonContext.saveState leave the attribute out of the
			// saved state.
			if (view != null) {
				return view.getPerspectiveType();
			}

			return null;
		}

		@Override
		public Object deserialise(String value) {
			// An unknown or null string matches no perspective type, so the result is null and no
			// view button treats it as its own.
			for (MessageTreeView view : this.views) {
				if (view.getPerspectiveType().equals(value)) {
					return view;
				}
			}

			return null;
		}
	};

	public static final String MESSAGE_VIEW_PROPERTY = "view";

	private final ButtonGroup group;
	private final MessageTree tree;
	private JToggleButton button;
	private final boolean showEnabledStatesDefault;
	private final MessageTreeView defaultView;

	public AbstractViewToolbarButton(ButtonGroup group, MessageTree tree, boolean showEnabledStatesDefault, MessageTreeView defaultView) {
		this.group = group;
		this.tree = tree;
		this.showEnabledStatesDefault = showEnabledStatesDefault;
		this.defaultView = defaultView;
	}

	@Override
	public final JComponent getComponent(final ToolbarButtonContext context) {
		// The button is built once. Its listener keeps the context from this first call, and later
		// calls return the same button.
		if (this.button == null) {
			this.button = new JToggleButton();
			this.button.setIcon(GeneralGUIUtils.getIcon(getIconPath()));
			this.button.setToolTipText(getToolTipText());
			this.button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The view is applied before it is recorded, and showView reads the "advanced"
					// flag from the same context.
					MessageTreeView view = showView(context);
					context.setAttribute(MESSAGE_VIEW_PROPERTY, view);
				}
			});
			// The button starts selected only if the default view is of a matching class.
			this.button.setSelected(isSameView(this.defaultView));
			this.group.add(this.button);
		}

		return this.button;
	}

	@Override
	public void initFromContext(ToolbarButtonContext context) {
		// This expects getComponent to have run first, since it selects this.button without a null
		// check.
		MessageTreeView view = (MessageTreeView) context.getAttribute(MESSAGE_VIEW_PROPERTY);
		if (isSameView(view)) {
			showView(context);
			this.button.setSelected(true);
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Do nothing.
	}

	private boolean isSameView(MessageTreeView view) {
		// The check is true when this button's view class equals the given view's class or extends
		// it. For example, a deserialised AdvancedMessageTreeView matches AdvancedViewButton.
		if (view != null && view.getClass().isAssignableFrom(getMessageTreeView().getClass())) {
			return true;
		}

		return false;
	}

	protected abstract String getIconPath();

	protected abstract MessageTreeView getMessageTreeView();

	protected abstract String getToolTipText();

	private MessageTreeView showView(ToolbarButtonContext context) {
		Boolean showAdvanced = (Boolean) context.getAttribute(AdvancedCheckBoxButton.ADVANCED_PROPERTY);
		MessageTreeView view = getMessageTreeView();
		// The flag falls back to the constructor default until the advanced toggle has stored a
		// value.
		this.tree.setVisibleColumns(view.getColumns(showAdvanced != null ? showAdvanced : this.showEnabledStatesDefault));

		return view;
	}

}
