package com.talnoro.jdbc.gui;

import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list model plugged into the subsystem id panel.
 */
public class SubsystemIdListModel extends DBListModel {
	private static final long serialVersionUID = -6537621019373035667L;

	/**
	 * Backing store for the model; each row pairs by index with the same row of the hostname alias
	 * list, so the two must change together.
	 */
	private final List<String> m_subSysIds = new ArrayList<String>();

	/**
	 * Create an empty subsystem id list model.
	 */
	public SubsystemIdListModel() {
		super();
	}

	/**
	 * Create a list model with a list of subsystem ids.
	 *
	 * @param subSysIds
	 *            the subsystem ids in side this list model.
	 */
	public SubsystemIdListModel(List<String> subSysIds) {
		super();
		if (subSysIds != null && subSysIds.size() > 0) {
			for (String id : subSysIds) {
				if (!StringUtils.isBlankOrNull(id)) {
					m_subSysIds.add(id);
				}
			}
			// With every input entry blank the range passed is 0 to -1.
			fireContentsChanged(this, 0, m_subSysIds.size() - 1);
		}
	}

	@Override
	public String getElementAt(int index) {
		return m_subSysIds.get(index);
	}

	@Override
	public int getSize() {
		return m_subSysIds.size();
	}

	@Override
	public int indexOf(Object elem) {
		return m_subSysIds.indexOf(elem);
	}
	
	/**
	 * Returns the index of the given element, searching from the given index.
	 *
	 * @param elem the element to be searched.
	 * @param index to start looking for the given element at.
	 * @return the index of the given element. Return -1 if no matching element is found.
	 */
	@Override
	public int indexOf(Object elem, int index) {
		if (index < 0 || index >= m_subSysIds.size()) {
			return -1;
		}
		// Searching a view starting at index, then adding index back, gives a position in the
		// whole list. For example, a match at 0 in a view from 2 returns 2.
		List<String> subList = m_subSysIds.subList(index, m_subSysIds.size());
		int foundIndex = subList.indexOf(elem);
		return foundIndex == -1 ? -1 : index + foundIndex;
		
	}

	@Override
	public boolean contains(Object elem) {
		return m_subSysIds.contains(elem);
	}

	/**
	 * Add an subsystem id into this list model.
	 *
	 * @param id the subsystem id to be added in.
	 * @return true if the subsystem id is not blank or null and was added.
	 */
	protected boolean addSubsystemId(String id) {
		if (!StringUtils.isBlankOrNull(id)) {
			// Snapshot of the prior contents, passed to listeners as the old value.
			SubsystemIdListModel oldModel = new SubsystemIdListModel(m_subSysIds);
			m_subSysIds.add(id);
			fireContentsChanged(this, 0, m_subSysIds.size() - 1);
			X_forEachListener(new ListenerVisitor<>(oldModel, this, MODEL_CHANGED_CALLER));
			return true;
		}
		return false;
	}

	/**
	 * Remove the elements of specified indices.
	 *
	 * @param idIndices the indices of the subsystem ids to be removed.
	 */
	protected void removeSubsystemIds(int[] idIndices) {
		if (idIndices != null && idIndices.length > 0) {
			SubsystemIdListModel oldModel = new SubsystemIdListModel(m_subSysIds);
			// Indices must be ascending; each removal moves later elements down one, and the shift
			// corrects for that.
			int remmovedShift = 0;
			for (int index : idIndices) {
				if (m_subSysIds.remove(index - remmovedShift) != null) {
					remmovedShift++;
				}
			}
			// Clamped so an emptied list reports 0 rather than -1 as its end index.
			fireContentsChanged(this, 0, m_subSysIds.size() - 1 < 0 ? 0 :  m_subSysIds.size() - 1);
			X_forEachListener(new ListenerVisitor<>(oldModel, this, MODEL_CHANGED_CALLER));
		}
	}

	/**
	 * Returns the unmodifiable list of subsystem ids available in this list model.
	 *
	 * @return the unmodifiable list of subsystem ids available in this list model.
	 */
	protected List<String> getAvailableSubsystemIds() {
		return Collections.unmodifiableList(m_subSysIds);
	}

	/**
	 * Append the subsystem ids to the existing elements in this list model.
	 * Blank or null elements are ignored.
	 *
	 * @param subSysIds the subsystem ids to be set in.
	 */
	protected void setSubsystemIds(List<String> subSysIds) {
		// Only null is skipped here; an empty list still fires change events, with a range ending
		// at -1 when the model is empty.
		if (subSysIds != null) {
			SubsystemIdListModel oldModel = new SubsystemIdListModel(m_subSysIds);
			for (String id : subSysIds) {
				if (!StringUtils.isBlankOrNull(id)) {
					m_subSysIds.add(id);
				}
			}
			fireContentsChanged(this, 0, m_subSysIds.size() - 1);
			X_forEachListener(new ListenerVisitor<>(oldModel, this, MODEL_CHANGED_CALLER));
		}
	}

	private static ListenerCaller<SubsystemIdListModel> MODEL_CHANGED_CALLER = new ListenerCaller<SubsystemIdListModel>() {

		@Override
		public void callListener(ListModelListener listener,
				SubsystemIdListModel oldVal, SubsystemIdListModel newVal) {
			listener.listModelChanged(oldVal, newVal);
		}
	};
}
