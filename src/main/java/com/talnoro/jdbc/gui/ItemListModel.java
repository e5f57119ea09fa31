/*
 * A Swing list model over an ArrayList of strings that never stores null or blank entries. Each
 * mutator first copies the current items into a new ItemListModel as a snapshot. It then changes
 * the list and fires contents-changed over the whole range. Finally it passes a visitor to
 * X_forEachListener, so each ListModelListener receives the snapshot and this live model.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemListModel extends DBListModel {

	private static final long serialVersionUID = 1848240118874711447L;

	/**
	 * Holds only non-blank strings; every entry point filters blanks, so removals never meet a
	 * null.
	 */
	protected final List<String> m_items = new ArrayList<>();

	public ItemListModel(){
	}

	public ItemListModel(List<String> items){
		if (items != null && items.size() > 0){
			for(String id : items){
				if(!StringUtils.isBlankOrNull(id)){
					m_items.add(id);
				}
			}
			fireContentsChanged(this, 0, m_items.size() - 1);
		}
	}

	@Override
	public String getElementAt(int index) {
		return m_items.get(index);
	}

	@Override
	public int getSize() {
		return m_items.size();
	}

	@Override
	public int indexOf(Object elem) {
		return m_items.indexOf(elem);
	}

	/**
	 * The search starts at index. For [a,b,a], indexOf(a,1) searches [b,a], finds 1 and returns 2.
	 * A start outside the list returns -1.
	 */
	@Override
	public int indexOf(Object elem, int index) {
		if(index >= 0 && index < m_items.size()){
			List<String> subList = m_items.subList(index, m_items.size());
			final int foundIndex = subList.indexOf(elem);
			return foundIndex == -1 ? -1 : index + foundIndex;
		}
		return -1;
	}

	@Override
	public boolean contains(Object elem) {
		return m_items.contains(elem);
	}

	protected boolean addItem(String id)
	{
		if(!StringUtils.isBlankOrNull(id)){
			// The snapshot must be taken before the change so listeners can compare old and new
			// contents.
			ItemListModel oldModel = getItemListModel(m_items);
			m_items.add(id);
			fireContentsChanged(this, 0, m_items.size() - 1);
			X_forEachListener(getListenerVisitor(oldModel));
			return true;
		}
		return false;
	}

	protected void removeItems(int[] idIndices)
	{
		if(idIndices != null && idIndices.length > 0){
			ItemListModel oldModel = getItemListModel(m_items);

			// Indices must be ascending. Each removal shifts later items left, so the count
			// removed so far is subtracted. For [a,b,c,d] with {1,3}, b is removed, then 3-1=2
			// removes d.
			int remmovedShift = 0;
			for(int index : idIndices){
				if(m_items.remove(index - remmovedShift) != null){
					remmovedShift++;
				}
			}
			// When the list becomes empty, the end index is clamped to 0 instead of -1.
			fireContentsChanged(this, 0, m_items.size() - 1 < 0 ? 0 : m_items.size() - 1);
			X_forEachListener(getListenerVisitor(oldModel));
		}
	}

	protected void editItem(String id, int index)
	{
		if(!StringUtils.isBlankOrNull(id) && index >= 0 && index < m_items.size()){
			ItemListModel oldModel = getItemListModel(m_items);
			m_items.set(index, id);
			fireContentsChanged(this, 0, m_items.size() - 1 < 0 ? 0 : m_items.size() - 1);
			X_forEachListener(getListenerVisitor(oldModel));
		}
	}

	protected List<String> getAvailableItems()
	{
		return Collections.unmodifiableList(m_items);
	}

	protected void setItems(List<String> items)
	{
		// Appends to the existing items rather than replacing them. A null or empty list leaves
		// the model unchanged and fires nothing.
		if (items != null && items.size() > 0){
			ItemListModel oldModel = getItemListModel(m_items);
			for(String id : items){
				if(!StringUtils.isBlankOrNull(id)){
					m_items.add(id);
				}
			}
			fireContentsChanged(this, 0, m_items.size() - 1);
			X_forEachListener(getListenerVisitor(oldModel));
		}
	}

	protected ItemListModel getItemListModel(List<String> items)
	{
		// Builds a fresh model from the current items, which serves as the pre-change snapshot.
		return new ItemListModel(m_items);
	}

	protected ListenerVisitor<?> getListenerVisitor(ItemListModel oldModel)
	{
		// Listeners receive the snapshot as the old value and this live model as the new one.
		return new ListenerVisitor<ItemListModel>(oldModel, this, new ListenerCaller<ItemListModel>() {
			@Override
			public void callListener(ListModelListener listener, ItemListModel oldVal, ItemListModel newVal) {
				listener.listModelChanged(oldVal, newVal);
			}
		});
	}
}
