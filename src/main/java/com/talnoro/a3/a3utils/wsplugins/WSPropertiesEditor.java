/*
 * Base Swing panel for editing one NodeProcessorExtension. setNodeExtension stores the extension
 * and loads its settings into the GUI through updateGUI. getNodeExtension writes the GUI state
 * back through applyChanges before returning it. Subclasses call fireChangeEvent to tell the
 * single registered listener that the panel changed.
 */
package com.talnoro.a3.a3utils.wsplugins;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JPanel that allows the settings of a WS Extension to be
 * updated.
 */
public abstract class WSPropertiesEditor extends JPanel {

    private final WSEditorProperties m_editorProperties;
    /**
     * applyChanges is handed this same instance that was given to setNodeExtension, not a new
     * object.
     */
    private NodeProcessorExtension m_nodeProcessorExtension;
    /**
     * Only one listener is held; setChangeListener replaces it, and null silences notifications.
     */
    private ChangeListener m_changeListener;

    public WSPropertiesEditor(WSEditorProperties editorProperties) {
        m_editorProperties = editorProperties;
    }

    /**
     * @return the editor properties that were used to create this panel.
     */
    public WSEditorProperties getEditorProperties() {
        return m_editorProperties;
    }

    /**
     * Sets a new node extension to begin editing.
     */
    public void setNodeExtension(NodeProcessorExtension nodeProcessorExtension) {
        m_nodeProcessorExtension = nodeProcessorExtension;
        updateGUI(m_nodeProcessorExtension);
    }

    /**
     * @return the node extension that has been edited.
     */
    public NodeProcessorExtension getNodeExtension() {
        // This getter has a side effect: every call pushes the GUI state into the extension first.
        // If it is called before setNodeExtension, applyChanges receives null.
        applyChanges(m_nodeProcessorExtension);
        return m_nodeProcessorExtension;
    }

    public abstract String getDisplayName();

    public abstract String getDisplayDescription();

    /**
     * Updates the GUI with the settings of the given node extension.
     */
    protected abstract void updateGUI(NodeProcessorExtension nodeProcessorExtension);

    /**
     * Applies GUI changes to the given node extension.
     */
    protected abstract void applyChanges(NodeProcessorExtension nodeProcessorExtension);

    /**
     * Notifies the change listener that this panel has changed.
     */
    protected void fireChangeEvent() {
        // Does nothing when no listener has been set.
        if (m_changeListener != null) {
            m_changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Sets the change listener in this editor.
     */
    public void setChangeListener(ChangeListener listener) {
        m_changeListener = listener;
    }

}
