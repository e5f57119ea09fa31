/*
 * Deletes the selected tags from the store after the user confirms. Rows are read back to tags
 * through the table model. Immutable tags and tags the store cannot find are skipped and listed in
 * one warning at the end. An empty selection list is returned afterwards.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.DeleteSelectionStrategy;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

public class DeleteAction extends AbstractTDSTableAction {

    public DeleteAction(TagDataStoreTable parent, TagDataStore store) {
        super(new ActionAppearance.Builder()
                .name(GHMessages.DeleteAction_delete)
                .icon(ImageRegistry.getImage(SharedImages.DELETE))
                .build(),
                parent, store, DeleteSelectionStrategy.getInstance());
    }

    @Override
    protected List<Integer> doAction(final ActionEvent e) {
        if (getTable().getSelectionModel().isSelectionEmpty()) {
            return Collections.emptyList();
        }

        // These are view row indices passed straight to the model's getTag.
        int[] rows = getTable().getSelectedRows();
        // Collects each skipped name, quoted and followed by a space, for the warning.
        String notDeleted = ""; //$NON-NLS-1$
        if ( X_getUserDecision( rows ) == JOptionPane.OK_OPTION ){
            // Goes from the last selected row to the first. If a removal rebuilds the rows, only
            // rows after the removed one shift. For selected rows 2 and 5, deleting row 5 first
            // leaves row 2 pointing at the same tag.
            for (int i = rows.length - 1; i >= 0; i--) {
                Tag tag = getTable().getModel().getTag(rows[i]);
                if (tag != null) {
                    String tagName = tag.getName();
                    try {
                        // Immutable tags are reported rather than removed.
                        if(!(tag.isMutable())) {
                            notDeleted += "\"" + tagName + "\" "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                        else {
                            getStore().remove(tagName);
                        }
                    } catch (TagNotFoundException e1) {
                        notDeleted += "\"" + tagName + "\" "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            }


        }
        // The warning shows even if the user cancelled, but then the list is always empty, so
        // nothing shows.
        if(notDeleted.length() > 0) {
            GeneralGUIUtils.showWarning(GHMessages.DeleteAction_notDeletedTags + notDeleted, getTable());
        }

        //remove selection
        return Collections.emptyList();
    }

    /**
     * Check with the user to see if the selected tags should be deleted
     * @param rows apply the decision to the selected table rows
     * @return The user's decision ( as an integer, e.g. Cancel, Ok. etc. )
     */
    private int X_getUserDecision( int[] rows ){
        // Only the starting value; both branches overwrite it.
        int result = JOptionPane.CANCEL_OPTION;

        // More than one row: the message shows the count, for example 3, and not the names.
        if ( rows.length > 1 ){
            result = GeneralGUIUtils.showConfirm(
                    MessageFormat.format(GHMessages.DeleteAction_wishToDeleteTagConfirm,
                            rows.length),
                            GHMessages.DeleteAction_confrimDelete,
                            getTable());
        }
        else{
            // One row: the message names the tag in rows[0]. The caller has already made sure the
            // selection is not empty.
            result = GeneralGUIUtils.showConfirm(
                    MessageFormat.format(GHMessages.DeleteAction_wishToDeleteTagConfirm2, getTable()
                            .getModel().getTag(rows[0]).getName()),
                            GHMessages.DeleteAction_confrimDelete2,
                            getTable());
        }
        return result;
    }
}
