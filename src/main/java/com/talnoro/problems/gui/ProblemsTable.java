/*
 * Shows a list of problems in a single-selection table backed by a private table model.
 * setProblemsModel copies the model's problems into that table model and tells the table to reread
 * them. getValueAt turns each problem into four cells, and getSelectedProblem maps the selected
 * view row back to the problem behind it.
 */
package com.talnoro.problems.gui;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * A table of problems, one row each: level, kind, source and report.
 */
public class ProblemsTable extends JTable {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"Level", "Type", "Source", "Description"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    /**
     * Indexed by the problem's level: level 1 shows Warning, while a level outside 0 to 2, such as
     * 5, shows as the text 5.
     */
    private static final String[] LEVELS = {"Information", "Warning", "Error"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private final ProblemsTableModel m_model = new ProblemsTableModel();

    public ProblemsTable() {
        setModel(m_model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Shows the problems of the model.
     */
    public void setProblemsModel(ProblemsModel problems) {
        // A null model empties the table rather than failing.
        m_model.setProblems(problems == null ? new ArrayList<Problem>() : problems.getAllProblems());
    }

    /**
     * @return the problem in the selected row, or null.
     */
    public Problem getSelectedProblem() {
        int row = getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected; otherwise the view row is converted so
        // that a sorted or filtered view still finds the right problem.
        return row < 0 ? null : m_model.m_problems.get(convertRowIndexToModel(row));
    }

    /**
     * Makes the table's scroll pane tall enough for the given number of rows.
     */
    public static void setVisibleRowCount(JTable table, int rows) {
        GeneralGUIUtils.setVisibleRowCount(table, rows);
    }

    private static final class ProblemsTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private List<Problem> m_problems = new ArrayList<Problem>();

        void setProblems(List<Problem> problems) {
            // The list is copied, so later changes to the caller's list do not alter the rows
            // unseen; firing the change makes the table reread all rows.
            m_problems = new ArrayList<Problem>(problems);
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return m_problems.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            Problem problem = m_problems.get(row);
            switch (column) {
            case 0:
                int level = problem.getLevel();
                return level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level);
            case 1:
                return problem.getTypeDescription();
            case 2:
                // A problem without a source leaves the cell without a value.
                return problem.getSource() == null ? null : problem.getSource().toString();
            default:
                return problem.getReport();
            }
        }
    }
}
