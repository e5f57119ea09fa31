/*
 * Adds a toolbar button that opens a window for the message tree's tag data store. The button is
 * built on first request and cached. Each click asks TagFrameProviders for a frame, built from the
 * tree, its current tag data store and the user configuration given to the constructor. The
 * toolbar context is ignored and no property changes are reported.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar.button;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3GUI.messageeditortoolbar.ToolbarButtonContext;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagFrameProviders;
import com.talnoro.user.ConfigurationStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public final class TagDataStoreButton implements MessageEditorToolbarButton {

	private static final String TOOL_TIP = GHMessages.TagDataStoreButton_openTagDataStore;
	private static final String ICON_PATH = "com/talnoro/tags/gui/images/tags.gif"; //$NON-NLS-1$

	private final MessageTree tree;
	/**
	 * Passed unchanged to the tag frame on each click.
	 */
	private final ConfigurationStore userConfiguration;
	private JButton button;

	public TagDataStoreButton(MessageTree tree, ConfigurationStore userConfiguration) {
		this.tree = tree;
		this.userConfiguration = userConfiguration;
	}

	@Override
	public JComponent getComponent(ToolbarButtonContext context) {
		// Created lazily and reused, so only one listener is ever attached.
		if (button == null) {
			button = new JButton();
			button.setIcon(GeneralGUIUtils.getIcon(ICON_PATH));
			button.setToolTipText(TOOL_TIP);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The tag data store is read from the tree at click time, not at construction,
					// so a store replaced later is still the one shown.
					TagFrameProviders.create(tree, tree.getTagDataStore(), userConfiguration).showFrame(true);
				}
			});
		}
		return button;
	}

	@Override
	public void initFromContext(ToolbarButtonContext context) {
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

}
