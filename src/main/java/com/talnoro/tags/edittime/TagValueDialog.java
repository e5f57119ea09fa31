/*
 * Modal dialog that shows a two-column table of tag names and values and reports whether the user
 * confirmed. getTagValues builds a store from the edit store, wraps it in a TagValueTableModel and
 * constructs the dialog. The constructor itself packs, centres and shows the dialog, so when
 * construction returns the user has closed it and m_option holds the choice. Table edits write
 * straight into that store, which is returned only on OK.
 */
package com.talnoro.tags.edittime;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;
import com.talnoro.tags.gui.TagNameTableCellRenderer;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Responsible for collecting non-system tag values.
 */
final class TagValueDialog extends GHGenericDialog {

    private final String m_okText;
    private final JTable m_table;
    /**
     * Stays CANCEL_OPTION unless onOK runs, so any close other than OK makes getTagValues return
     * null.
     */
    private int m_option = JOptionPane.CANCEL_OPTION;
	private final String m_DialogDescription;

    /**
     * Collects the tag values into a new store.
     * 
     * @param props the container properties for the UI elements.
     * @param editStore the template store.
     * @return a transient store containing the new values (or null).
     */
    public static TagDataStore getTagValues(UIProperties props, TagDataStore editStore, Set<TagType> editableTypes, Icon unknownIcon, Collection<? extends String> tags) {

		TagDataStore ret = new DefaultTagDataStore(editStore);

        // shows the dialog and returns only when closed.
        TagValueDialog d = X_setupDialog(props, ret, editableTypes, unknownIcon, tags);

        return d.m_option == JOptionPane.OK_OPTION ? ret : null;
    }

    private static TagValueDialog X_setupDialog(UIProperties props, TagDataStore store,Set<TagType> editableTypes, Icon unknownIcon, Collection<? extends String> tags) {
        JTable table = new JTable(new TagValueTableModel(store, editableTypes, tags));
        // The column is found by its header text, which matches
        // TagValueTableModel.getColumnName(0) because both read COL_HEADERS.
        TableColumn col = table.getColumn(EditTimeValueConstants.COL_HEADERS[0]);
        col.setCellRenderer( new TagNameTableCellRenderer( store, unknownIcon ) );        
        return new TagValueDialog(props, table);
    }

    private TagValueDialog(UIProperties props, JTable table) {
        // The final argument makes the dialog modal.
        super(props.getWindow(), props.getTitle(), 0 ,true);
        
		this.m_okText = props.getOkText();
        this.m_table = table;
        this.m_DialogDescription = props.getDialogDescription();
        
        X_build();
        pack();
        GeneralGUIUtils.centreOnParent(this, props.getWindow());
        setVisible(true);
    }

    /**
     * If editing, stop the editing and install value.
     */
    @Override
    protected void onOK() {
        // A cell still being edited has not reached the model; stopping the editor commits the
        // typed value into the store before the store is returned.
        if (m_table.isEditing()) {
           m_table.getCellEditor().stopCellEditing();
        }
        m_option = JOptionPane.OK_OPTION;
        super.onOK();
    }

    /**
     * If editing, stop the editing before closing.
     */
    @Override
    protected void onCancel() {
        // Stopping the editor here also writes the pending value into the store, but getTagValues
        // discards that store on cancel.
        if (m_table.isEditing()) {
            m_table.getCellEditor().stopCellEditing();
         }
        m_option = JOptionPane.CANCEL_OPTION;
        super.onCancel();
    }

    private void X_build() {
        getOKButton().setText(m_okText);
        JPanel comp = new JPanel(new BorderLayout());
        
		// The banner is shown unless the workspace preference is set to something other than
		// "true"; the default is "true".
		if(WorkspacePreferences.getInstance().getPreference("Workspace.showBannerPanels","true").equals("true")) {
			BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
			b.title(GHMessages.TagValueDialog_inputValReferTag);
			b.text(m_DialogDescription);
			comp.add(b.build(), BorderLayout.NORTH);
			  
		}
		
        JScrollPane pane = new JScrollPane(m_table);
        comp.add(pane, BorderLayout.CENTER);
        
        add(comp);
    }
}
