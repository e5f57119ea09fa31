/*
 * Backs the schema list with one SchemaCheckBox per source ID, kept in the order given, and
 * reports which boxes are ticked. The model listens to each box, so any change of state on a box
 * marks the whole list range changed and the list repaints.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.schema;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SchemaListModel extends AbstractListModel implements ChangeListener {
	private List<SchemaCheckBox> m_checkBoxes = new ArrayList<SchemaCheckBox>();

	public SchemaListModel(String[] sourceIDs) {
		X_populateModel(sourceIDs);
	}

	public void stateChanged(ChangeEvent e) {
		fireContentsChanged(this, 0, getSize()-1);
	}

	/**
	 * Each entry ticks the boxes whose ID matches it. Unknown IDs match nothing, and a duplicate
	 * ID only ticks the same box again.
	 */
	public void setSelected(String[] sourceIDs) {
		X_disableAll();
		for(int i = 0; i < sourceIDs.length; i++) {
			X_setSelected(sourceIDs[i]);
		}
		fireContentsChanged(this, 0, getSize()-1);
	}

	/**
	 * Returns the IDs of the ticked boxes in list order, or an empty array when none are ticked.
	 */
	public String[] getSelected() {
		List<String> selected = new ArrayList<String>();
		for(SchemaCheckBox box:m_checkBoxes) {
			if(box.isSelected()) {
				selected.add(box.getSourceID());
			}
		}

		return selected.toArray(new String[0]);
	}

	public Object getElementAt(int index) {
		return m_checkBoxes.get(index);
	}

	public int getSize() {
		return m_checkBoxes.size();
	}

	private void X_setSelected(String sourceID) {
		for(SchemaCheckBox box:m_checkBoxes) {
			if(box.getSourceID().equals(sourceID)) {
				box.setSelected(true);
			}
		}
	}

	private void X_disableAll() {
		for(SchemaCheckBox box:m_checkBoxes) {
			box.setEnabled(false);
			box.setSelected(false);
		}
	}

	private void X_populateModel(String[] sourceIDs) {
		for(String sourceID:sourceIDs) {
			SchemaCheckBox cb = new SchemaCheckBox(sourceID);
			// Registering the model as listener is what turns a toggle on a box into a list
			// refresh through stateChanged.
			cb.addChangeListener(this);

			m_checkBoxes.add(cb);
		}

		fireContentsChanged(this, 0, getSize()-1);
	}
}
