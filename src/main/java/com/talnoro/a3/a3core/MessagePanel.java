/*
 * Base panel for editing a message that supports cut, copy and drag with the node data flavor.
 * copy wraps toConfigString in a DefaultGUINodeSelection, and cut does a copy and then clears the
 * panel to an empty message. paste and change notifications do nothing here, and toConfigString
 * returns null unless a subclass overrides it.
 */
package com.talnoro.a3.a3core;

import com.talnoro.treemodel.DefaultGUINodeSelection;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.ComponentEnabler;
import com.talnoro.utils.genericGUI.CutCopyDragDropPanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

public abstract class MessagePanel extends CutCopyDragDropPanel implements ComponentEnabler, MapChangeListener {
    private final DataFlavor[] m_supportedFlavors = new DataFlavor[] { DefaultGUINodeSelection.NODE_FLAVOR };
    /**
     * Raw list returned directly by getListeners, so callers change it in place.
     */
    private final ArrayList m_listenerList = new ArrayList();

    public abstract boolean setMessage(Message msg);

    public abstract boolean getMessage(Message toAddTo);

	@Override
    public DataFlavor[] getSupportedDataFlavors() {
        return m_supportedFlavors;
    }

    @Override
    public Transferable copy() {
        DefaultGUINodeSelection contents = new DefaultGUINodeSelection(toConfigString());

        return contents;
    }

    @Override
    public Transferable cut() {
        Transferable copy = copy();

        // The copy is taken before clearing, so the returned Transferable holds the earlier
        // content.
        setMessage(new DefaultMessage());

        return copy;
    }

    @Override
    public void paste(Transferable data) {}

    public String toConfigString() { return null; }

    public ArrayList getListeners() {
        return m_listenerList;
    }

    @Override
    public void onChanged(final Change change) {
        // Intentionally do nothing.
    }
}
