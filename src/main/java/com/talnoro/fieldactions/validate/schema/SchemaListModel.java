/*
 * Holds one SchemaCheckBox per source id, in input order, and serves them to a JList. The model
 * registers itself as change listener on every box, so toggling any box refreshes the whole range.
 * setSelected applies saved ids by checking the matching boxes, and getSelected reads the checked
 * boxes back as ids.
 */
package com.talnoro.fieldactions.validate.schema;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//////
// SchemaListModel - List model which manages a list of checkboxes
//////
class SchemaListModel extends AbstractListModel<SchemaCheckBox> implements ChangeListener
{
	private final List<SchemaCheckBox> m_checkBoxes = new ArrayList<SchemaCheckBox>();

	/**
	 * @param sourceIDs
	 */
	SchemaListModel(String[] sourceIDs)
	{
		X_populateModel(sourceIDs);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Covers the whole range, 0 to size-1, because the event does not say which box changed.
		this.fireContentsChanged(this, 0, getSize()-1);
	}

	/**
	 * @param sourceIDs
	 */
	public void setSelected(String[] sourceIDs)
	{
		// Every box is unchecked before the matching ones are checked. Ids with no matching box are
		// ignored, and a repeated id just checks the same box again.
		X_disableAll();
		// select checkboxes for source ids provided.
		for(int i = 0; i < sourceIDs.length; i++)
		{
			X_setSelected(sourceIDs[i]);
		}

		fireContentsChanged(this, 0, getSize()-1);
	}

	public String[] getSelected()
	{
		List<String> selected = new ArrayList<String>();
		for (SchemaCheckBox box : m_checkBoxes) {
			if( box.isSelected() ) selected.add(box.getSourceID());
		}
		// Ids come back in model order, not in the order they were set.
		return selected.toArray(new String[0]);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	@Override
	public SchemaCheckBox getElementAt(int index)
	{
		return m_checkBoxes.get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	@Override
	public int getSize()
	{
		return m_checkBoxes.size();
	}

	/**
	 * @param sourceID
	 */
	private void X_setSelected(String sourceID)
	{
		for (SchemaCheckBox box : m_checkBoxes) {
			// Every box with this id is checked, so duplicate entries are all selected together.
			if( box.getSourceID().equals(sourceID) ) box.setSelected(true);
		}
	}

    private void X_disableAll() {
        for (SchemaCheckBox box : m_checkBoxes) {
            box.setSelected(false);
        }
    }

    /**
     * @param sourceIDs
     */
    private void X_populateModel(String[] sourceIDs) {

        for (String sourceID : sourceIDs) {
            SchemaCheckBox cb = new SchemaCheckBox(sourceID);
            cb.addChangeListener(this);
            m_checkBoxes.add(cb);
        }

        fireContentsChanged(this, 0, getSize() - 1);
    }
}
