package com.talnoro.schema.roots;

import com.talnoro.schema.Schema;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renders the root ids of a root combo box's drop down as the schema renders them (the root's
 * title, else its id), with the raw id as tooltip. Items that are not roots of the schema, such
 * as the show-all entry, are shown as they are.
 */
class RootListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private final Schema m_schema;

	RootListCellRenderer(final Schema schema) {
		m_schema = schema;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Object shown = value;
		if (value instanceof String) {
			shown = SchemaRootUtils.getRootRenderingString(m_schema, (String) value);
		}
		super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
		setToolTipText(value == null ? null : value.toString());
		return this;
	}
}
