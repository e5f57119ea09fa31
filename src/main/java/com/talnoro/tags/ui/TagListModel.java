package com.talnoro.tags.ui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;

import javax.swing.AbstractListModel;

/**
 * List model backed by a TagDataStore. It is empty until a store is set and refreshes whenever the
 * store reports a change.
 */
public class TagListModel extends AbstractListModel implements TagDataStoreListener
{
	private TagDataStore m_tagDataStore;

	public Object getElementAt(int index)
	{
		if(m_tagDataStore == null)
		{
			// Without a store getSize is 0, so list views do not ask for elements.
			return "";
		}
		return TagDataStores.getTagAtIndex(m_tagDataStore, index);
	}//end getElementAt

	public int getSize()
	{
		if(m_tagDataStore == null)
		{
			return 0;
		}
		return m_tagDataStore.size();
	}//end getSize

	public void setTagDataStore(TagDataStore p_store)
	{
		if(m_tagDataStore != null)
		{
			m_tagDataStore.removeTagDataStoreListener(this);
		}
		m_tagDataStore = p_store;

		if(m_tagDataStore != null)
		{
			m_tagDataStore.addTagDataStoreListener(this);
		}

		// Fires even when the new store is empty or null, so views drop the old rows.
		fireContentsChanged(this, 0, getSize()-1);

	}//end setTagDataStore

	public void tagDataChanged(final TagDataStoreEvent event)
	{
		if (m_tagDataStore == null)
		{
			return;
		}

		fireContentsChanged(this, 0, getSize()-1);
	}
}//end TagListModel
