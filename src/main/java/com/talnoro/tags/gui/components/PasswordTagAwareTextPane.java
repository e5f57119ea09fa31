/*
 * Builds the right-click menu for a tag-aware pane shown inside a password panel. The returned
 * popup holds one root menu that wraps the tag menu. Hiding that popup tells the panel to hide its
 * password field. Choosing a tag or a dynamic tag inserts it, fires the pane's event and tells the
 * panel to show the field again.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.GHTextPane;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Same as a TagAwareTextPane, but the right click menu tells the password panel
 * displaying this tag aware text pane when to show or hide the password field.
 */
public class PasswordTagAwareTextPane extends TagAwareTextPane {

	private final PasswordWithTagAwarePanel passwordPanel;

	public PasswordTagAwareTextPane(TagDataStore tagDataStore, PasswordWithTagAwarePanel passwordPanel) {
		super(tagDataStore);
		this.passwordPanel = passwordPanel;
	}

	@Override
	public JPopupMenu createRightClickMenu() {
		// does not call super; only the tag menu is offered
		if (isEditable() && m_tagDataStore != null && TagAwareValueEditor.getTagsSelectable() ) {
			// The root menu is only a container; its popup, not the menu itself, is what this
			// method returns.
			final JMenu rootMenu = new JMenu(GHMessages.TagAwareTextPane_advOptions1);

			// Create the tag selection menu
			final TagMenu menu = createTagMenu(m_tagDataStore, getSelectedText());
			// Only the transition to invisible matters here; the visible and cancel callbacks are
			// left empty.
			rootMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
				
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
					
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
					// stop showing the password field when we stop showing the
					// menu.
					passwordPanel.showPasswordField(false);
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent arg0) {
				}
			});
			
			// Listen for tag selections
			menu.addTagMenuListener(new TagMenuListener() {
				public void tagSelected(String tagName) {
					// The tag is inserted first, and fireEvent then notifies the pane's listeners
					// of the change.
					insertTag(tagName);
					fireEvent();
					// resume showing the password field when we are done with the menu
					passwordPanel.showPasswordField(true);
				}

				public void dynamicTagSelected(final String text, final String startReferenceCharacters, final String endReferenceCharacters) {
					// Example: text "name" with start "{{" and end "}}" inserts "{{name}}".
					insertText(startReferenceCharacters + text + endReferenceCharacters);
					fireEvent();
					
					// resume showing the password field when we are done with the menu
					passwordPanel.showPasswordField(true);
				}
			});
			
			GHTextPane.PasteAction pasteAction = getPasteAction();
			pasteAction.updatePasteState();

			// Add menu items.
			rootMenu.add(menu);
			
			return rootMenu.getPopupMenu();
		}

		// Returns null, meaning no menu, when the pane is read-only, has no tag store, or tags are
		// not selectable globally.
		return null;
	}

}
