/*
 * Edits a list of value pairs in a two-column table, with Add, Edit and Delete buttons. Its texts
 * come from a map: "c1Name"/"c2Name" the column names, "c1ttip"/"c2ttip" their tooltips,
 * "addt"/"addtt" and "editt"/"edittt" the Add and Edit button texts and tooltips, "deltt" the
 * Delete button's tooltip and "delConf" the question asked before deleting.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import com.talnoro.utils.PairValue;

public class TwoFieldValueEditor {

    private final Map<String, String> m_labels;
    private final DefaultTableModel m_model;
    private final JTable m_table;
    private final JPanel m_panel = new JPanel(new BorderLayout(5, 5));
    private final Action m_add;
    private final Action m_edit;
    private final Action m_delete;
    private ChangeListener m_changeListener;
    private boolean m_enabled = true;

    /**
     * @param labels the texts, under the keys listed at the top of this file
     * @param editableCells whether the values can also be edited in place in the table
     */
    public TwoFieldValueEditor(Map<String, String> labels, final boolean editableCells) {
        m_labels = labels;
        m_model = new DefaultTableModel(new Object[] { labels.get("c1Name"), labels.get("c2Name") }, 0) { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            public boolean isCellEditable(int row, int column) {
                return editableCells;
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                super.setValueAt(value, row, column);
                X_fireChange();
            }
        };
        m_table = new JTable(m_model);
        m_table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
        tips.setToolTip(m_table.getColumnModel().getColumn(0), labels.get("c1ttip")); //$NON-NLS-1$
        tips.setToolTip(m_table.getColumnModel().getColumn(1), labels.get("c2ttip")); //$NON-NLS-1$
        m_table.getTableHeader().addMouseMotionListener(tips);
        GeneralGUIUtils.setVisibleRowCount(m_table, 5);

        m_add = new AbstractAction(labels.get("addt")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                String[] pair = X_showPairDialog(m_labels.get("addt"), "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (pair != null) {
                    m_model.addRow(pair);
                    X_fireChange();
                }
            }
        };
        m_add.putValue(Action.SHORT_DESCRIPTION, labels.get("addtt")); //$NON-NLS-1$

        m_edit = new AbstractAction(labels.get("editt")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                X_stopEditing();
                int row = m_table.getSelectedRow();
                String[] pair = X_showPairDialog(m_labels.get("editt"), X_cell(row, 0), X_cell(row, 1)); //$NON-NLS-1$
                if (pair != null) {
                    m_model.setValueAt(pair[0], row, 0);
                    m_model.setValueAt(pair[1], row, 1);
                }
            }
        };
        m_edit.putValue(Action.SHORT_DESCRIPTION, labels.get("edittt")); //$NON-NLS-1$

        m_delete = new AbstractAction(null, ImageRegistry.getImage(SharedImages.DELETE)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                int answer = JOptionPane.showConfirmDialog(m_panel, m_labels.get("delConf"), null, JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }
                X_stopEditing();
                int[] rows = m_table.getSelectedRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    m_model.removeRow(rows[i]);
                }
                X_fireChange();
            }
        };
        m_delete.putValue(Action.SHORT_DESCRIPTION, labels.get("deltt")); //$NON-NLS-1$

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttons.add(new JButton(m_add));
        buttons.add(new JButton(m_edit));
        buttons.add(new JButton(m_delete));
        m_panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
        m_panel.add(buttons, BorderLayout.SOUTH);

        m_table.getSelectionModel().addListSelectionListener(e -> X_updateActions());
        X_updateActions();
    }

    /** The panel to show. */
    public JComponent getComponent() {
        return m_panel;
    }

    /** Shows the pairs, first values in column 1, in their order. This is not reported as a change. */
    public void setValue(List<PairValue<String, String>> values) {
        if (m_table.isEditing()) {
            m_table.getCellEditor().cancelCellEditing();
        }
        m_model.setRowCount(0);
        for (PairValue<String, String> value : values) {
            m_model.addRow(new Object[] { value.getFirst(), value.getSecond() });
        }
    }

    /** The values of column 1, top to bottom. */
    public List<String> getColumn1Values() {
        return X_columnValues(0);
    }

    /** The values of column 2, top to bottom. */
    public List<String> getColumn2Values() {
        return X_columnValues(1);
    }

    /** Sets the listener told whenever the user adds, edits or deletes a pair. */
    public void setChangeListener(ChangeListener listener) {
        m_changeListener = listener;
    }

    /** Enables or disables the table and its buttons. */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
        GeneralGUIUtils.setEnabled(m_panel, enabled);
        X_updateActions();
    }

    private List<String> X_columnValues(int column) {
        X_stopEditing();
        List<String> values = new ArrayList<String>(m_model.getRowCount());
        for (int row = 0; row < m_model.getRowCount(); row++) {
            values.add(X_cell(row, column));
        }
        return values;
    }

    private String X_cell(int row, int column) {
        Object value = m_model.getValueAt(row, column);
        return value == null ? "" : value.toString(); //$NON-NLS-1$
    }

    private void X_stopEditing() {
        if (m_table.isEditing()) {
            m_table.getCellEditor().stopCellEditing();
        }
    }

    private void X_updateActions() {
        int selected = m_table.getSelectedRowCount();
        m_add.setEnabled(m_enabled);
        m_edit.setEnabled(m_enabled && selected == 1);
        m_delete.setEnabled(m_enabled && selected > 0);
    }

    private void X_fireChange() {
        if (m_changeListener != null) {
            m_changeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /** Asks for the two values; null when the user cancels. */
    private String[] X_showPairDialog(String title, String first, String second) {
        JTextField field1 = new JTextField(first, 20);
        JTextField field2 = new JTextField(second, 20);
        field1.setToolTipText(m_labels.get("c1ttip")); //$NON-NLS-1$
        field2.setToolTipText(m_labels.get("c2ttip")); //$NON-NLS-1$
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel(m_labels.get("c1Name"))); //$NON-NLS-1$
        fields.add(field1);
        fields.add(new JLabel(m_labels.get("c2Name"))); //$NON-NLS-1$
        fields.add(field2);
        int answer = JOptionPane.showConfirmDialog(m_panel, fields, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) {
            return null;
        }
        return new String[] { field1.getText(), field2.getText() };
    }
}
