/*
 * Base Swing panel for editing a StoreAction against a tag data store. It gives subclasses access
 * to both, plus a listener list that they notify whenever the editor's content changes. By default
 * stopEditing and canStopEditing accept. Subclasses override them to commit and check their own
 * fields.
 */
package com.talnoro.fieldactions.store;

import com.talnoro.fieldactions.gui.FieldActionEditorListener;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

public class DefaultStoreActionComponent extends JPanel
{
	private final StoreAction m_dataAction;
	private final TagDataStore m_tagDataStore;
	/**
	 * Copy-on-write, so firing iterates a snapshot: a listener added during a notification waits
	 * for the next event.
	 */
	private final List<FieldActionEditorListener> m_listeners = new CopyOnWriteArrayList<FieldActionEditorListener>();

	public DefaultStoreActionComponent(StoreAction action, TagDataStore tagDataStore)
	{
		m_dataAction = action;
		m_tagDataStore = tagDataStore;
	}

	public boolean stopEditing()
	{
		return true;
	}

	public boolean canStopEditing(ArrayList<String> warnings)
	{
		return true;
	}

	protected TagDataStore getTagDataStore()
	{
		return m_tagDataStore;
	}

	protected StoreAction getDataAction()
	{
		return m_dataAction;
	}

	void addDataActionComponentListener(FieldActionEditorListener listener)
	{
		// The contains check stops one listener from being notified twice per change.
		if (!m_listeners.contains(listener))
		{
			m_listeners.add(listener);
		}
	}

	protected void fireComponentChangedEvent()
	{
		for (FieldActionEditorListener listener : m_listeners)
		{
			listener.fieldActionEditorChanged();
		}
	}
}
