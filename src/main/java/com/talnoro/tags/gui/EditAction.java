/*
 * Opens the tag editor for the first selected tag, if that tag can be changed. Selected rows are
 * restored afterwards by the reselect strategy.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.editor.TagEditorPane;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.ReSelectSelectionStrategy;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

public class EditAction extends AbstractTDSTableAction {

    public EditAction(TagDataStoreTable parent, TagDataStore store) {
        super(new ActionAppearance.Builder()
                .name(GHMessages.EditAction_edit)
                .icon("com/talnoro/tags/gui/images/edit.png") //$NON-NLS-1$
                .build(),
                parent, store, ReSelectSelectionStrategy.getInstance());
    }

    @Override
    protected List<Integer> doAction(final ActionEvent evt) {
        if (!getTable().getSelectionModel().isSelectionEmpty()) {
            // With several rows selected, getSelectedRow gives the lowest index, so only that tag
            // is edited.
            Tag tag = getTable().getModel().getTag(getTable().getSelectedRow());
            // Immutable tags are ignored without any message.
            if (tag.isMutable()) {
                TagEditorPane tagEditorPane = new TagEditorPane(getStore());
                tagEditorPane.showEditDialog(getTable(), tag.getName());
            }
        }

        return Collections.emptyList();
    }
}
