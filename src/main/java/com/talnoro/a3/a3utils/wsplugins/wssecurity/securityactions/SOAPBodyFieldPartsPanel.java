/*
 * Edits a list of qualified names held only in the table model: column 0 holds the namespace and
 * column 1 the local name. Add and Edit open a QNameEditor and read its result once setVisible
 * returns, writing it into the model unless the editor was cancelled. setBodyFields replaces every
 * row, and getBodyFields rebuilds QNames from the rows. X_updateButtons sets the buttons' state
 * from the panel's enabled flag and from whether a row is selected.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.ListControlPanel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.xml.QName;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A table of the qualified names of body fields (elements inside the SOAP body) to sign or
 * encrypt, with buttons to add, edit and delete them through a QNameEditor.
 */
public class SOAPBodyFieldPartsPanel {

    /**
     * No cell can be edited in place, so every change goes through the buttons and the editor.
     */
    private final DefaultTableModel m_model = new DefaultTableModel(new Object[] {
            GHMessages.SOAPBodyFieldPartsPanel_localNameNamespace, GHMessages.SOAPBodyFieldPartsPanel_localNameHeader }, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable m_table = new JTable(m_model);
    private final JButton m_jbAdd = new JButton(GeneralGUIUtils.getIcon(ListControlPanel.ADD_ICON));
    private final JButton m_jbEdit = new JButton(GeneralGUIUtils.getIcon(ListControlPanel.EDIT_ICON));
    private final JButton m_jbDelete = new JButton(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/Remove16.gif")); //$NON-NLS-1$
    private final JPanel m_panel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL, 2, TableLayout.PREFERRED },
            { TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, TableLayout.FILL } }));
    /**
     * Kept apart from the components' own state so that a selection change cannot re-enable the
     * buttons of a disabled panel.
     */
    private boolean m_enabled = true;

    public SOAPBodyFieldPartsPanel() {
        // With single selection, Edit and Delete act on exactly the one row that getSelectedRow
        // returns.
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_table.getSelectionModel().addListSelectionListener(e -> X_updateButtons());
        m_jbAdd.setToolTipText(GHMessages.SOAPBodyFieldPartsPanel_addButtonTooltip);
        m_jbEdit.setToolTipText(GHMessages.SOAPBodyFieldPartsPanel_editButtonTooltip);
        m_jbDelete.setToolTipText(GHMessages.SOAPBodyFieldPartsPanel_deleteButtonTooltip);

        m_jbAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                QNameEditor editor = new QNameEditor(m_panel);
                editor.setVisible(true);
                // Duplicates are not checked, so the same name can be added twice.
                if (!editor.wasCancelled()) {
                    X_addRow(editor.getValue());
                }
            }
        });
        m_jbEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = m_table.getSelectedRow();
                if (row != -1) {
                    QNameEditor editor = new QNameEditor(m_panel);
                    // The editor opens with the row's current name.
                    editor.setValue(X_getRow(row));
                    editor.setVisible(true);
                    if (!editor.wasCancelled()) {
                        // Both cells are overwritten in place, so the row keeps its position in
                        // the list.
                        m_model.setValueAt(editor.getValue().getNamespace(), row, 0);
                        m_model.setValueAt(editor.getValue().getLocalName(), row, 1);
                    }
                }
            }
        });
        m_jbDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = m_table.getSelectedRow();
                if (row != -1) {
                    // Removing the selected row changes the selection, and the selection listener
                    // then refreshes the buttons.
                    m_model.removeRow(row);
                }
            }
        });

        // The table spans rows 0 to 5 of column 0. The buttons sit in column 2 at rows 0, 2 and 4,
        // with 2-pixel gaps in column 1 and rows 1 and 3. The last FILL row takes the extra
        // height.
        m_panel.add(new JScrollPane(m_table), "0,0,0,5");
        m_panel.add(m_jbAdd, "2,0");
        m_panel.add(m_jbEdit, "2,2");
        m_panel.add(m_jbDelete, "2,4");
        // At first no row is selected, so only Add starts enabled.
        X_updateButtons();
    }

    private void X_addRow(QName field) {
        m_model.addRow(new Object[] { field.getNamespace(), field.getLocalName() });
    }

    private QName X_getRow(int row) {
        // Rebuilds the name from the two cells, namespace first, as X_addRow stored them.
        return new QName((String) m_model.getValueAt(row, 0), (String) m_model.getValueAt(row, 1));
    }

    private void X_updateButtons() {
        boolean selected = m_table.getSelectedRow() != -1;
        m_jbAdd.setEnabled(m_enabled);
        m_jbEdit.setEnabled(m_enabled && selected);
        m_jbDelete.setEnabled(m_enabled && selected);
    }

    public JComponent getComponent() {
        return m_panel;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
        // The table is disabled as well, so a disabled panel does not take selection clicks.
        m_table.setEnabled(enabled);
        X_updateButtons();
    }

    public List<QName> getBodyFields() {
        // Returns a new list on each call, so changing it does not change the panel.
        List<QName> fields = new ArrayList<QName>();
        for (int i = 0; i < m_model.getRowCount(); i++) {
            fields.add(X_getRow(i));
        }
        return fields;
    }

    public void setBodyFields(List<QName> fields) {
        // Clearing the rows first makes this a replacement rather than an append. A null list
        // throws a NullPointerException once the rows are cleared.
        m_model.setRowCount(0);
        for (QName field : fields) {
            X_addRow(field);
        }
    }
}
