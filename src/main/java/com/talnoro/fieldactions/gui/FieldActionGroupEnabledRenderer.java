/*
 * Renders a table cell as a three-state button whose state comes from a
 * FieldActionGroupEnabledValue, so a group whose actions are only partly enabled can show a
 * half-checked state. Each call reuses this single component: it copies the cell's editability and
 * state onto it, then picks either selection or normal colours, with the normal background coming
 * from an overridable hook.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.utils.genericGUI.threestatebutton.ThreeStateButton;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer for the field action group table that will display a
 * 'Half checked' state for when the contents of the group are mixed enabled.
 */
public class FieldActionGroupEnabledRenderer extends ThreeStateButton implements
        TableCellRenderer {

    /**
     * Ctor, allocates the cell.
     * 
     */
    public FieldActionGroupEnabledRenderer() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {

        // Every value in this column must be a FieldActionGroupEnabledValue; any other type fails
        // the cast, and a null value fails on getState.
        int state = ((FieldActionGroupEnabledValue) value).getState();

        setEditable(table.isCellEditable(row, column));
        setState(state);

        // Because && binds tighter than ||, selection colours apply when the row is selected, when
        // the cell is the anchor of both the row and column selection models, or when it has
        // focus.
        if (isSelected || table.getSelectionModel().getAnchorSelectionIndex() == row
            && table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() == column
            || hasFocus) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());

        } else {
            setForeground(table.getForeground());
            setBackground(getTableBackground(table, row, isSelected));
        }

        // Opaque so that the background chosen above is actually painted.
        setOpaque(true);
        return this;
    }

    /**
     * Gets the background colour for a particular cell.
     * 
     * @param table
     *            The table to be rendered.
     * @param row
     *            The cell row.
     * @param isSelected
     *            If this row is selected.
     * 
     * @return The colour.
     */
    protected Color getTableBackground(final JTable table, int row, final boolean isSelected) {
        return table.getBackground();
    }
}
