/*
 * A panel whose content can be cut, copied, pasted and dragged as a whole. Subclasses say which
 * data flavors they accept and turn their content into a Transferable and back; the panel wires
 * this to a TransferHandler, to dragging with the mouse (which copies) and to the cut, copy and
 * paste keys.
 */
package com.talnoro.utils.genericGUI;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public abstract class CutCopyDragDropPanel extends JPanel {

    public CutCopyDragDropPanel() {
        setTransferHandler(new PanelTransferHandler());
        MouseAdapter drag = new MouseAdapter() {
            private MouseEvent m_pressed;

            @Override
            public void mousePressed(MouseEvent e) {
                m_pressed = e;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (m_pressed != null) {
                    // a drag copies; the panel keeps its content
                    getTransferHandler().exportAsDrag(CutCopyDragDropPanel.this, m_pressed, TransferHandler.COPY);
                    m_pressed = null;
                }
            }
        };
        addMouseListener(drag);
        addMouseMotionListener(drag);

        InputMap keys = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        int mask = KeyUtils.getPortableControlDownMask();
        keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, mask), TransferHandler.getCutAction().getValue(Action.NAME));
        keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, mask), TransferHandler.getCopyAction().getValue(Action.NAME));
        keys.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, mask), TransferHandler.getPasteAction().getValue(Action.NAME));
        ActionMap actions = getActionMap();
        actions.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        actions.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        actions.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
    }

    /** The flavors paste accepts. */
    public abstract DataFlavor[] getSupportedDataFlavors();

    /** The content, as a Transferable. */
    public abstract Transferable copy();

    /** The content, as a Transferable, which is then removed from the panel. */
    public abstract Transferable cut();

    /** Replaces the content with the given data, which has one of the supported flavors. */
    public abstract void paste(Transferable data);

    private boolean X_supports(DataFlavor[] flavors) {
        for (DataFlavor supported : getSupportedDataFlavors()) {
            for (DataFlavor flavor : flavors) {
                if (supported.equals(flavor)) {
                    return true;
                }
            }
        }
        return false;
    }

    private final class PanelTransferHandler extends TransferHandler {

        @Override
        public int getSourceActions(JComponent c) {
            return COPY_OR_MOVE;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            return copy();
        }

        @Override
        public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
            Transferable data = action == MOVE ? cut() : copy();
            if (data != null) {
                clip.setContents(data, null);
            }
        }

        @Override
        public boolean canImport(TransferSupport support) {
            return X_supports(support.getDataFlavors());
        }

        @Override
        public boolean importData(TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }
            paste(support.getTransferable());
            return true;
        }
    }
}
