/*
 * Paste menu action that hands the clipboard contents to the table's transfer handler.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

public class PasteAction extends AbstractAction {

    private final Component m_parent;

    public PasteAction(final TagDataStoreTable parent) {
        super(GHMessages.PasteAction_paste, ImageRegistry.getImage(SharedImages.PASTE));
        m_parent = parent;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Swing's shared paste action works on the event source's transfer handler, so the source
        // is changed to the table first.
        e.setSource(m_parent);
        TransferHandler.getPasteAction().actionPerformed(e);
    }

}
