package com.talnoro.jdbc.gui;

import com.talnoro.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list model plugged into the hostname alias panel.
 */
public class HostnameAliasListModel extends DBListModel {
	private static final long serialVersionUID = -6537621019373035667L;

	/**
	 * Backing store for the model; may hold duplicates, and each row pairs by index with the same
	 * row of the subsystem id list.
	 */
	private final List<String> m_hostnameAlias = new ArrayList<String>();

	/**
	 * Create an empty host name alias list model.
	 */
	public HostnameAliasListModel() {
		super();
	}

	/**
	 * Create a list model with a list of host name alias.
	 *
	 * @param hostnameAlias
	 *            the host name alias in side this list model.
	 */
	public HostnameAliasListModel(List<String> hostnameAlias) {
		super();
		// Blank or null entries are skipped, so the model can hold fewer rows than the input list.
		if (hostnameAlias != null && hostnameAlias.size() > 0) {
			for (String id : hostnameAlias) {
				if (!StringUtils.isBlankOrNull(id)) {
					m_hostnameAlias.add(id);
				}
			}
			// With every input entry blank the range passed is 0 to -1.
			fireContentsChanged(this, 0, m_hostnameAlias.size() - 1);
		}
	}

	@Override
	public String getElementAt(int index) {
		return m_hostnameAlias.get(index);
	}

	@Override
	public int getSize() {
		return m_hostnameAlias.size();
	}

	@Override
	public int indexOf(Object elem) {
		return m_hostnameAlias.indexOf(elem);
	}

	/**
	 * Returns the index of the given element, searching from the given index.
	 *
	 * @param elem
	 *            the element to be searched.
	 * @param index
	 *            to start looking for the given element at.
	 * @return the index of the given element. Return -1 if no matching element
	 *         is found.
	 */
	@Override
	public int indexOf(Object elem, int index) {
		if (index < 0 || index >= m_hostnameAlias.size()) {
			return -1;
		}
		// The sublist is a view starting at index, so a hit inside it is offset by index to give a
		// position in the whole list. For example, a match at 1 in a view starting at 3 returns 4.
		List<String> subList = m_hostnameAlias.subList(index, m_hostnameAlias
				.size());
		int foundIndex = subList.indexOf(elem);
		return foundIndex == -1 ? -1 : index + foundIndex;
	}

	@Override
	public boolean contains(Object elem) {
		return m_hostnameAlias.contains(elem);
	}

	/**
	 * Add an host name alias into this list model.
	 *
	 * @param id
	 *            the host name alias to be added in.
	 * @return true if the host name alias is not blank or null and was added.
	 */
	protected boolean addHostnameAlias(String id) {
		if (!StringUtils.isBlankOrNull(id)) {
			// Snapshot of the contents before the change, handed to listeners as the old value
			// alongside this model as the new one.
			HostnameAliasListModel oldModel = new HostnameAliasListModel(
					m_hostnameAlias);
			m_hostnameAlias.add(id);
			fireContentsChanged(this, 0, m_hostnameAlias.size() - 1);
			X_forEachListener(new ListenerVisitor<>(
					oldModel, this, MODEL_CHANGED_CALLER));
			return true;
		}
		return false;
	}

	/**
	 * Remove the elements of specified indices.
	 *
	 * @param idIndices
	 *            the indices of the host name alias to be removed.
	 */
	protected void removeHostnameAlias(int[] idIndices) {
		if (idIndices != null && idIndices.length > 0) {
			HostnameAliasListModel oldModel = new HostnameAliasListModel(
					m_hostnameAlias);
			// Each removal shifts later elements down by one, so the indices must be ascending:
			// with indices {1,3}, after removing 1 the old element 3 sits at 2.
			int remmovedShift = 0;
			for (int index : idIndices) {
				if (m_hostnameAlias.remove(index - remmovedShift) != null) {
					remmovedShift++;
				}
			}
			// Clamped to 0 so an emptied list does not report an end index of -1.
			fireContentsChanged(this, 0, m_hostnameAlias.size() - 1 < 0 ? 0
					: m_hostnameAlias.size() - 1);
			X_forEachListener(new ListenerVisitor<>(
					oldModel, this, MODEL_CHANGED_CALLER));
		}
	}

	/**
	 * Returns the unmodifiable list of host name alias available in this list
	 * model.
	 *
	 * @return the unmodifiable list of host name alias available in this list
	 *         model.
	 */
	protected List<String> getAvailableHostnameAlias() {
		return Collections.unmodifiableList(m_hostnameAlias);
	}

	/**
	 * Append the host name alias to the existing elements in this list model.
	 * Blank or null elements are ignored.
	 *
	 * @param hostnameAlias the host name alias to be set in.
	 */
	protected void setHostnameAlias(List<String> hostnameAlias) {
		// Appends rather than replaces; null or empty input fires no events.
		if (hostnameAlias != null && hostnameAlias.size() > 0) {
			HostnameAliasListModel oldModel = new HostnameAliasListModel(
					m_hostnameAlias);
			for (String id : hostnameAlias) {
				if (!StringUtils.isBlankOrNull(id)) {
					m_hostnameAlias.add(id);
				}
			}
			fireContentsChanged(this, 0, m_hostnameAlias.size() - 1);
			X_forEachListener(new ListenerVisitor<>(
					oldModel, this, MODEL_CHANGED_CALLER));
		}
	}

	private static ListenerCaller<HostnameAliasListModel> MODEL_CHANGED_CALLER = new ListenerCaller<HostnameAliasListModel>() {

		@Override
		public void callListener(ListModelListener listener,
				HostnameAliasListModel oldVal, HostnameAliasListModel newVal) {
			listener.listModelChanged(oldVal, newVal);
		}
	};
}
