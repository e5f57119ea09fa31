/*
 * An action on a table, shown with an ActionAppearance. When performed it runs doAction, which
 * returns the rows it wants noted (for example a row it added), and then lets its
 * SelectionStrategy set the table's selection from them and the selection before the action.
 */
package com.talnoro.utils.genericGUI.table;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

public abstract class AbstractTableAction extends AbstractAction {

    private final JTable m_table;
    private final SelectionStrategy m_strategy;

    public AbstractTableAction(ActionAppearance appearance, JTable table, SelectionStrategy strategy) {
        super(appearance.getName(), appearance.getIcon());
        if (appearance.getTooltip() != null) {
            putValue(Action.SHORT_DESCRIPTION, appearance.getTooltip());
        }
        m_table = table;
        m_strategy = strategy;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        int[] selectedBefore = m_table.getSelectedRows();
        List<Integer> rows = doAction(e);
        m_strategy.updateSelection(m_table, selectedBefore, rows);
    }

    /**
     * Does the action's work.
     *
     * @return the rows for the selection strategy, in view indexes; -1 stands for none
     */
    protected abstract List<Integer> doAction(ActionEvent e);

    protected JTable getTable() {
        return m_table;
    }
}
