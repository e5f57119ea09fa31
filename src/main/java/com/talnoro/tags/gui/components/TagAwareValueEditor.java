/*
 * Provides a value editor whose text pane understands tags from a tag data store. The constructor
 * stores the data store, which lazily builds the monospaced pane, then hides the check box and
 * wires it to turn tag handling on and off. Each right-click menu is rebuilt from the advanced
 * options. A tag menu and an entry that shows the tag frame are added only while the shared static
 * flag allows it and the pane is enabled and editable. Disabling the editor clears the check box,
 * and binary detection defers to the loader when one is given.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.treemodel.valueEditor.AbstractValueEditor;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class TagAwareValueEditor extends AbstractValueEditor {

	/**
	 * Static and public, so one assignment changes tag selection for every editor; it is read each
	 * time a right-click menu is built.
	 */
	public static boolean s_canSelectTags = true;

	private static final ImageIcon s_tagDataStoreIcon = GeneralGUIUtils.getIcon("com/talnoro/tags/gui/images/tags.gif");

	private transient TagAwareTextPane m_userObjectArea = null;
	private transient TagDataStore m_tagDataStore = null;
	private final TagFrameProvider m_tagFrameProvider;
	private final BinaryLoader m_binaryLoader;

	/**
	 * Constructor
	 *
	 * @param p_tagDataStore
	 */
	public TagAwareValueEditor(final TagDataStore p_tagDataStore, final TagFrameProvider tagFrameProvider, final BinaryLoader binaryLoader) {
		this.setTagDataStore(p_tagDataStore);

		addPopupMenuSeparator();

		hideCheckBox();

		this.m_tagFrameProvider = tagFrameProvider;
		this.m_binaryLoader = binaryLoader;

		addValueCheckBoxListener(event -> ((TagAwareTextPane) getTextArea()).setTagEnabled(event.getStateChange() == ItemEvent.SELECTED));

		if ( m_tagFrameProvider != null) {
			// Keeps the tag frame hidden until the menu entry asks to show it.
			m_tagFrameProvider.showFrame(false);
		}


	}

	/**
	 * Sets the tag data store.
	 *
	 * @param p_tagDataStore
	 *            The tag data store to set.
	 */
	public void setTagDataStore(final TagDataStore p_tagDataStore) {
		// Assigned before getTextArea() runs, because a first call creates the pane from
		// getTagDataStore() and would otherwise pass the old value.
		this.m_tagDataStore = p_tagDataStore;
		((TagAwareTextPane) getTextArea()).setTagDataStore(p_tagDataStore);
	}

	/**
	 * Gets the tag data store.
	 *
	 * @return The tag data store.
	 */
	public TagDataStore getTagDataStore() {
		return this.m_tagDataStore;
	}

	/**
	 * Get the text area.
	 *
	 * @return the text area
	 */
	@Override
	public GHTextPane getTextArea() {
		if (this.m_userObjectArea == null) {
			this.m_userObjectArea = new TagAwareTextPane(getTagDataStore()) {
				@Override
				public JPopupMenu createRightClickMenu() {
					final JPopupMenu menu = getAdvancedOptionsMenu();
					setMenuFullyEnabled( isEnabled() && isEditable() );

					if (getTagsSelectable() && isEnabled() && isEditable()  ) {
						final TagMenu tagMenu = new TagMenu(TagAwareValueEditor.this.m_tagDataStore, TagAwareValueEditor.this.getTextArea().getSelectedText());
						tagMenu.addTagMenuListener(new TagMenuListener() {
							@Override
							public void tagSelected(final String tagName) {
								insertTag(tagName);
							}

							@Override
							public void dynamicTagSelected(final String tagName, final String startReferenceCharacters, final String endReferenceCharacters) {
								// Wraps the name in the reference characters, so start "%", name
								// "host" and end "%" insert "%host%".
								insertText(new StringBuilder().append(startReferenceCharacters).append(tagName).append(endReferenceCharacters).toString());
								fireEvent();
							}
						});
						// An empty tag menu stays in the popup but is disabled.
						tagMenu.setEnabled(tagMenu.getItemCount() > 0);
						menu.add(tagMenu);
						menu.add(new AbstractAction(GHMessages.TagAwareValueEditor_tagDataStore, s_tagDataStoreIcon) {
							@Override
							public void actionPerformed(final ActionEvent e) {

								if (m_tagFrameProvider != null) {
									m_tagFrameProvider.showFrame(true);
								}
							}
						});
					}

					return menu;
				}
			};

			this.m_userObjectArea.setFont(new java.awt.Font(LookAndFeelPreferences.getMonospacedFontPref(), java.awt.Font.PLAIN, LookAndFeelPreferences.getMonospaceFontSize()));

		}
		return this.m_userObjectArea;
	}

	@Override
	public void setEnabled(final boolean p_editValue) {
		super.setEnabled(p_editValue);
		if (!p_editValue) {
			setCheckBoxValue(false);
		}
	}

	@Override
	public boolean isBinary() {
		// A given loader decides binary status; otherwise the superclass rule applies.
		if ( m_binaryLoader != null) {
			return m_binaryLoader.isBinary();
		}

		return super.isBinary();
	}

	public static boolean getTagsSelectable() {
		return s_canSelectTags;
	}

}
