/*
 * Shows the check boxes of a SchemaListModel as list rows. A mouse press on a row of an enabled
 * list flips that row's box. The renderer returns the box itself, coloured and bordered by list
 * selection and relabelled with the source's display name and type.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.schema;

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

public class SchemaList extends JList {
	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	public SchemaList(SchemaListModel model) {
		super(model);
		setCellRenderer(new CellRenderer());

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// -1 means no row lies under the point; presses on a disabled list are ignored.
				int index = locationToIndex(e.getPoint());
				if (index != -1 && isEnabled()) {
					JCheckBox checkbox = (JCheckBox) getModel().getElementAt(index);

					// The box is flipped on the press itself, not through list selection; the
					// model, which listens to every box, then fires a contents change.
					checkbox.setSelected(!checkbox.isSelected());
					repaint();
				}
			}
		} );

		// Single selection only governs which row is highlighted; any number of boxes can be
		// ticked.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	protected class CellRenderer implements ListCellRenderer {
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JCheckBox checkbox = (JCheckBox) value;
			LoggerFactory.getLogger(CellRenderer.class.getName()).log(Level.DEBUG, "Text: " + checkbox.getText());

			checkbox.setBackground(isSelected ? getSelectionBackground(): getBackground());
			checkbox.setForeground(isSelected ? getSelectionForeground(): getForeground());
			checkbox.setEnabled(isEnabled());
			checkbox.setFont(getFont());
			checkbox.setFocusPainted(false);
			checkbox.setBorderPainted(true);
			checkbox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

			// Reads the box's stored source ID. When the provider knows it, the label becomes
			// display name and type; otherwise the text is left as it is.
			String sourceID = ((SchemaCheckBox)checkbox).getSourceID();
			SchemaSource source =
					StaticSchemaProvider.getSchemaProvider().getSource(sourceID);
			if(source != null) {
				checkbox.setText(source.getDisplayName() + " : " + source.getType().getDisplayName());
			}
			return checkbox;
		}
	}
}
