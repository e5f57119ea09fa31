/*
 * Table action that opens the tag editor dialog to create a tag in the store. It then reports the
 * new tag's row so that the add selection strategy can select it.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.editor.TagEditorPane;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.AddSelectionStrategy;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

public class AddAction extends AbstractTDSTableAction {

	public AddAction(TagDataStoreTable parent, TagDataStore store) {
		super(new ActionAppearance.Builder()
				.name(GHMessages.AddAction_add)
				.icon("com/talnoro/tags/gui/images/newTag.png")
				.build(),
				parent, store, AddSelectionStrategy.getInstance());
	}

    @Override
	protected List<Integer> doAction(final ActionEvent e) {
		TagEditorPane tagEditorPane = new TagEditorPane(getStore());
        // Returns null when the user cancels, and then no row is reported.
        final String newTagName = tagEditorPane.showAddDialog(getTable());
        if (newTagName != null) {
            // getRow gives -1 if the new tag is not in the current filtered rows, for example when
            // its type is hidden.
            return Collections.singletonList(getTable().getModel().getRow(newTagName));
        }
		return Collections.emptyList();
	}

}
