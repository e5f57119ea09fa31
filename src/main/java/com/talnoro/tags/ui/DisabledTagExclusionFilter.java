package com.talnoro.tags.ui;

import com.talnoro.tags.Tag;
import com.talnoro.utils.list.AbstractListModelFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

/**
 * This a filter wrapping around a {@link ListModel} of tags. It is used to filter out disabled tags so they're not shown in UI
 *
 *
 */
public class DisabledTagExclusionFilter extends AbstractListModelFilter {

	/** access to this list must be synchronized. */
	private final List<Integer> m_indexList = new ArrayList<Integer>();

	/**
	 * Remembered so delegate change events rebuild the index with the same mode.
	 */
	private boolean m_hide = false;

	/**
	 * Construct the instance with the delegate to wrap
	 *
	 * @param delegate
	 *            the underlying {@link ListModel} of tags to filter over.
	 */
	public DisabledTagExclusionFilter(ListModel delegate) {
		super(delegate);
		// Builds the index at once, showing every tag, so getSize is valid straight after
		// construction.
		hideDisabledTags(false);
	}

	/**
	 * Hides disabled tags when set to true, otherwise shows all tags.
	 *
	 * @param state
	 */
	public synchronized void hideDisabledTags(boolean state) {
		m_hide = state;
		m_indexList.clear();
		// Maps filtered positions to delegate positions; for example, with tag 1 disabled and
		// hiding on, delegate indices 0, 1, 2 give the list [0, 2].
		for (int i = 0; i < m_delegate.getSize(); i++) {
			Tag tag = (Tag) m_delegate.getElementAt(i);
			if (m_hide) {
				if (tag.isEnabled()) {
					m_indexList.add(new Integer(i));
				}
			} else {
				m_indexList.add(new Integer(i));
			}
		}
		// The whole range is reported as changed because the index is rebuilt completely; the end
		// index is one past the last element.
		fireContentsChanged(this, 0, m_indexList.size());
	}

	@Override
	public int getSize() {
		return m_indexList.size();
	}

	@Override
	public Object getElementAt(int index) {
		// Throws IndexOutOfBoundsException when the index lies outside the filtered size.
		int newIndex = m_indexList.get(index).intValue();
		return m_delegate.getElementAt(newIndex);
	}

	/**
	 * Any change to the delegate rebuilds the whole mapping, because filtered positions shift.
	 */
	public void intervalAdded(ListDataEvent e) {
		hideDisabledTags(m_hide);
	}

	public void intervalRemoved(ListDataEvent e) {
		hideDisabledTags(m_hide);
	}

	public void contentsChanged(ListDataEvent e) {
		hideDisabledTags(m_hide);
	}

}
