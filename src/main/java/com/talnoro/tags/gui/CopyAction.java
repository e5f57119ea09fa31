/*
 * Copy menu action that sends the selected tags through the table's transfer handler.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.TransferHandler;

public class CopyAction extends AbstractAction {

    private final Component m_parent;

    public CopyAction(final TagDataStoreTable parent) {
        super(GHMessages.CopyAction_copy, ImageRegistry.getImage(SharedImages.COPY));
        m_parent = parent;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Swing's shared copy action works on the component that is the event source, so the event
        // is redirected to the table whatever button or menu fired it.
        e.setSource(m_parent);
        TransferHandler.getCopyAction().actionPerformed(e);
    }

}
