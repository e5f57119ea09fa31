/*
 * Shows the model's SchemaCheckBox objects as checkboxes that are toggled by mouse presses rather
 * than by list selection. Each press on an enabled list flips the checkbox under the pointer, and
 * the model, as that box's change listener, then fires a contents-changed event. The renderer
 * reuses the checkbox itself, styles it to match the list row, and replaces its text with the
 * source's display name and type.
 */
package com.talnoro.fieldactions.validate.schema;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class SchemaList extends JList
{
	private static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	/**
	 * @param model
	 */
	SchemaList(SchemaListModel model)
	{
		super(model);
		setCellRenderer(new CellRenderer());
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				// locationToIndex gives -1 for an empty list and the nearest row otherwise, so a
				// press below the last row toggles the last checkbox. Presses while the list is
				// disabled change nothing.
				int index = locationToIndex(e.getPoint());
				if(index != -1 && isEnabled())
				{
					JCheckBox checkbox = (JCheckBox)getModel().getElementAt(index);
					checkbox.setSelected(!checkbox.isSelected());
					repaint();
				}
			}
		});
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	private class CellRenderer implements ListCellRenderer
	{
		/* (non-Javadoc)
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		 @Override
		public Component getListCellRendererComponent(
				JList   list,
				Object  value,
				int     index,
				boolean isSelected,
				boolean cellHasFocus)
		{
			JCheckBox checkbox = (JCheckBox)value;
			LoggerFactory.getLogger(CellRenderer.class.getName()).log(Level.DEBUG, "Text: " + checkbox.getText());
			// Selection colours come from the list, so the reused checkbox looks like an ordinary
			// list row.
			checkbox.setBackground(isSelected ? getSelectionBackground() : getBackground());
			checkbox.setForeground(isSelected ? getSelectionForeground() : getForeground());
			checkbox.setEnabled(isEnabled());
			checkbox.setFont(getFont());
			checkbox.setFocusPainted(false);
			checkbox.setBorderPainted(true);
			checkbox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

			// replace the source id with the sources name
			String sourceID = ((SchemaCheckBox)checkbox).getSourceID();
			SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
			SchemaSource source = provider.getSource(sourceID);

			if(source != null)
			{
				checkbox.setText(source.getDisplayName() + " : " + source.getType().getDisplayName());
			}

			return checkbox;
		}
	}
}
