/*
 * A mouse listener that calls popupPressed for the platform's popup gesture, which some platforms
 * report on press and others on release.
 */
package com.talnoro.utils.genericGUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public abstract class PopupAdapter extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupPressed(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupPressed(e);
        }
    }

    /**
     * Selects the row under the event's point unless it is already selected, so that the popup
     * acts on the row it was opened over and a multiple selection is kept.
     */
    protected static void fixSelection(MouseEvent e, JTable table) {
        int row = table.rowAtPoint(e.getPoint());
        if (row != -1 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
    }

    /** Called once for each popup gesture; typically shows a popup menu at the event's point. */
    protected abstract void popupPressed(MouseEvent e);
}
