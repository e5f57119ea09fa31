package com.talnoro.treemodel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries copied tree nodes, in their saved text form, to the clipboard or a drop. The text is
 * offered both as the node flavor and as plain text.
 */
public class DefaultGUINodeSelection implements Transferable {

    /** The flavor of copied nodes: their saved text. */
    public static final DataFlavor NODE_FLAVOR = new DataFlavor("application/x-tree-nodes; class=java.lang.String", "Tree nodes"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final DataFlavor[] FLAVORS = {NODE_FLAVOR, DataFlavor.stringFlavor};

    private final String m_nodes;

    /**
     * @param nodes the saved text of the nodes
     */
    public DefaultGUINodeSelection(String nodes) {
        m_nodes = nodes;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS.clone();
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor f : FLAVORS) {
            if (f.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return m_nodes;
    }
}
