/*
 * Renders default-value cells. A user tag without a default comes from TdsTableColumn as the
 * marker "is_null" and is shown as "(null)" in italics with a tooltip; any other value is drawn
 * as plain text.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultValueTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // The superclass resets text and font for every cell, so the italics below stay on the
        // null cell only.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if ("is_null".equals(value)) {
            setText(GHMessages.DefaultValueTableCellRenderer_null);
            setFont(getFont().deriveFont(Font.ITALIC));
            setToolTipText(GHMessages.DefaultValueTableCellRenderer_defaultValNull);
        }
        else {
            setToolTipText(null);
        }

        return this;
    }
}
