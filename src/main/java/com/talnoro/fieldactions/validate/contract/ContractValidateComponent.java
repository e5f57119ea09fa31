/*
 * A Swing editor for choosing which schema roots a ContractValidateAction validates against.
 * Construction takes a working copy of the action's selected IDs. It then builds a table of the
 * schema's roots with a checkbox, title, source location and a hidden ID column. Every table model
 * change rebuilds the working set from the checked rows. stopEditing writes that set back into the
 * action, so the action is unchanged until then.
 */
package com.talnoro.fieldactions.validate.contract;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.cache.StreamSchemaSource;
import com.talnoro.tags.TagDataStore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class ContractValidateComponent extends FieldActionComponent {

    private final JScrollPane scrollablePanel = new JScrollPane();
    /**
     * A working copy of the selection, rewritten by the table listener and handed to the action
     * only in stopEditing.
     */
    private Set<String> selectedRootIDs;
    private final MessageFieldNode inputNode;
    /**
     * These column indices must match the order of the header array and of each row array built in
     * buildRootTable.
     */
    private static int ROOT_CHECK_COLUMN = 0;
    private static int ROOT_TITLE_COLUMN = 1;
    private static int ROOT_SOURCE_COLUMN = 2;
    private static int ROOT_ID_COLUMN = 3;

    public ContractValidateComponent(FieldAction fieldAction, TagDataStore tagDataStore, MessageFieldNode messageFieldNode) {
        super(fieldAction, tagDataStore);
        this.inputNode = messageFieldNode;
        // initialiseModel must run before buildRootTable, because the table listener clears and
        // refills selectedRootIDs.
        initialiseModel();
        setupPanel();
        buildRootTable();
    }

    private void setupPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(getListPanel(), BorderLayout.CENTER);
    }

    private JPanel getListPanel() {
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(scrollablePanel, BorderLayout.CENTER);
        return listPanel;
    }

    private void initialiseModel() {

        List<String> rootIDs = new ArrayList<>();
        Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(inputNode.getSchemaName());

        for (Root root : schema.getRoots().getChildrenRO()) {
            rootIDs.add(root.getID());
        }

        // Copying into a new HashSet keeps checkbox toggles from changing the action before
        // stopEditing.
        selectedRootIDs = new HashSet<>(((ContractValidateAction) getFieldAction()).getSelectedRootIDs());
    }

    private void buildRootTable() {

        // The fourth header is blank because that column holds the root ID and is hidden.
        String[] tableheaders = new String[]{GHMessages.RootTable_Header_Use, GHMessages.RootTable_Header_Root, GHMessages.RootTable_Header_Schema, ""};

        Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(inputNode.getSchemaName());

        // One row per root, sized up front; rowNumber fills the rows in root order.
        Object[][] rootRows = new Object[schema.getRoots().getChildrenRO().size()][];

        int rowNumber = 0;
        if (schema != null) {
            SchemaSource schemaSource = StaticSchemaProvider.getSchemaProvider().getSourceBySchema(schema.getName());
            Roots roots = schema.getRoots();
            if (roots.getChildrenRO().size() > 0) {
                for (Root root : roots.getChildrenRO()) {
                    String rootName = root.getTitle();

                    String schemaLocation = "";
                    // Stream-based sources show their URI and others show their display name.
                    // Every row gets the same location, because all roots come from one schema
                    // source.
                    if (schemaSource instanceof StreamSchemaSource) {
                        schemaLocation = ((StreamSchemaSource) schemaSource).getURI().toString();
                    } else {
                        schemaLocation = schemaSource.getDisplayName();
                    }

                    // The checkbox starts ticked when the action already selects this root's ID.
                    // The title falls back to the ID when null, so a root with ID "r1" and no
                    // title shows "r1".
                    rootRows[rowNumber++] = new Object[]{((ContractValidateAction) getFieldAction()).getSelectedRootIDs().contains(root.getID()), rootName != null ? rootName : root.getID(), schemaLocation, root.getID()};
                }
            }
        }

        DefaultTableModel tableModel = new DefaultTableModel(rootRows, tableheaders) {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Reporting Boolean for the first column makes JTable render and edit it as a
                // checkbox. The listener's Boolean cast relies on this.
                return columnIndex == ROOT_CHECK_COLUMN ? Boolean.class : super.getColumnClass(columnIndex);
            }
        };

        JTable table = new JTable(tableModel) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                // An empty preferred viewport size leaves the scroll pane's size to the
                // surrounding layout rather than to the table's rows.
                return new Dimension();
            }
        };

        // Widths are set while auto-resize is off, and subsequent-column resizing is switched back
        // on afterwards.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getColumnModel().getColumn(ROOT_CHECK_COLUMN).setWidth((table.getColumnModel().getColumn(ROOT_CHECK_COLUMN).getPreferredWidth()));
        table.getColumnModel().getColumn(ROOT_TITLE_COLUMN).setPreferredWidth(350);
        table.getColumnModel().getColumn(ROOT_SOURCE_COLUMN).setPreferredWidth(1200);

        // Zero minimum, maximum and preferred widths hide the ID column while keeping its values
        // in the model for the listener.
        table.getColumnModel().getColumn(ROOT_ID_COLUMN).setMaxWidth(0);
        table.getColumnModel().getColumn(ROOT_ID_COLUMN).setMinWidth(0);
        table.getColumnModel().getColumn(ROOT_ID_COLUMN).setPreferredWidth(0);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        scrollablePanel.getViewport().add(table);

        // Any model change, including one checkbox toggle, rebuilds the whole working set from
        // scratch. For example, ticking rows 0 and 2 leaves exactly those two rows' IDs.
        table.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                selectedRootIDs.clear();
                for (int i = 0; i < table.getModel().getRowCount(); i++) {
                    if ((Boolean) table.getModel().getValueAt(i, ROOT_CHECK_COLUMN)) {
                        selectedRootIDs.add(((String)table.getModel().getValueAt(i,ROOT_ID_COLUMN)));
                    }
                }
            }
        });

    }

    @Override
    public boolean isEditing() {
        // Always reports false; the selection is held in the working set rather than in a pending
        // cell edit.
        return false;
    }

    @Override
    public boolean stopEditing() {

        ContractValidateAction action = (ContractValidateAction) getFieldAction();
        if (action != null) {
            // The action copies the contents, so the action and this component do not share the
            // set afterwards. The method always returns true, so the edit is always accepted.
            action.setSelectedRootIDs(selectedRootIDs);
        }
        return true;
    }

}
