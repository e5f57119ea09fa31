/*
 * Base Swing panel bound to one DataAction and one TagDataStore, with a listener list that
 * subclasses notify through fireComponentChangedEvent on every edit. The default editing hooks
 * accept everything and change nothing, so a plain instance shows an empty panel that always lets
 * editing stop. Subclasses override canStopEditing to add error messages and stopEditing to write
 * widget values back to the action, calling super last.
 */
package com.talnoro.dataactions;

import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * DataActionComponent is used to display a graphical interface for creating or editing an instance of a DataAction. It
 * is up to any subclass to implement the display and user entry. Every DataActionComponent is bound to the DataAction
 * which it is creating/editing, so it is important to call the <code>stopEditing</code> method so that the bound
 * DataAction will have it's latest values set.
 */
public class DataActionComponent extends JPanel {

    /**
     * DataAction connected to this DataActionComponent
     */
    private DataAction m_dataAction;
    /**
     * Datastore that provides the tags for this DataActionComponent
     */
    private TagDataStore m_tagDataStore;
    /**
     * Listeners for this DataAction
     */
    private ArrayList<DataActionComponentListener> m_listeners;

    /**
     * Creates a new DataActionComponent given a corresponding DataAction and a TagDataStore.
     * 
     * @param da
     *            DataAction to bind this component to
     * @param tds
     *            TagDataStore to use for tag retrieval in this component
     */
    public DataActionComponent(DataAction da, TagDataStore tds) {
        // The list is created before anything else, so the listener methods never see null.
        m_listeners = new ArrayList<DataActionComponentListener>();
        m_dataAction = da;
        m_tagDataStore = tds;
    }

    /**
     * Indicates that the editing of the display for this component should cease. The values for the bound DataAction
     * should be retrieved from the graphical display and set.
     * 
     * @return <code>true</code> if this editing operation should be allowed, <code>false</code> otherwise.
     */
    public boolean stopEditing() {
        // There are no widgets to copy back, so stopping is always allowed.
        return true;
    }

    /**
     * Indicates that the editing of the display for this component could be stopped. If any value is not correct then
     * it can be blocked here.
     * 
     * @param errors
     * @return <code>true</code> if this editing operation should be allowed, <code>false</code> otherwise.
     */
    public boolean canStopEditing(ArrayList<String> errors) {
        // The errors list is left untouched by default.
        return true;
    }

    /**
     * Called when editing is cancelled.
     */
    public void cancelEditing() {
    }

    /**
     * Fetch the Tag data source for this component.
     * 
     * @return the <code>TagDataStore</code> for this component.
     */
    public TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }

    /**
     * Set the Tag data source for this component.
     * 
     * @param tds
     *            the <code>TagDataStore</code> for this component.
     */
    public void setTagDataStore(TagDataStore tds) {
        // Only the stored reference changes. Widgets already built from the previous store are not
        // rebuilt.
        m_tagDataStore = tds;
    }

    /**
     * Fetch the DataAction associated with this DataActionComponent
     * 
     * @return the DataAction associated with this component.
     */
    public DataAction getDataAction() {
        return m_dataAction;
    }

    /**
     * Set the DataAction that this component is associated with.
     * 
     * @param da
     *            the DataAction that this component is associated with.
     */
    public void setDataAction(DataAction da) {
        // Only the stored reference changes. Widgets already seeded from the previous action keep
        // their values until stopEditing writes into this one.
        m_dataAction = da;
    }

    /**
     * Add a DataActionComponentListener to this DataActionComponent
     * 
     * @param dacl
     */
    public void addDataActionComponentListener(DataActionComponentListener dacl) {
        // Duplicates, judged by equals, are ignored, so a listener is notified at most once per
        // event.
        if (!m_listeners.contains(dacl)) {
            m_listeners.add(dacl);
        }
    }

    /**
     * Remove a DataActionComponentListener from this DataActionComponent
     * 
     * @param dacl
     */
    public void removeDataActionComponentListener(DataActionComponentListener dacl) {
        // Removing a listener that was never added has no effect.
        m_listeners.remove(dacl);
    }

    /**
     * Fire an event that this fill in has changed
     */
    protected void fireComponentChangedEvent() {
        // Listeners are notified in registration order on the caller's thread. Adding or removing
        // a listener from inside a callback makes this iterator throw
        // ConcurrentModificationException.
        for (DataActionComponentListener l : m_listeners) {
            l.dataComponentChanged();
        }
    }

}
