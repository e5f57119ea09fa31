/*
 * Shows a field action table model in a JTable whose cell editors come first from an optional
 * DelegateCellEditor, with the table's standard editors as the fallback. Editing is blocked
 * whenever the NodeReferenceComponent reports that it, or its selected node, is being edited.
 * Column widths are saved and restored as a string through the SerialisableComponent methods, and
 * the header of column 0 shows a check icon.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.tags.gui.components.TagAwareCellEditor;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.table.JTableUtils;

import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table showing the field actions of a group.
 */
public class FieldActionGroupTable extends JTable implements SerialisableComponent {

	private ObservableMap m_contextInfo;
	private NodeReferenceComponent m_referenceComponent;

	private final DelegateCellEditor dce;

	/**
	 * Ctor.
	 */
	public FieldActionGroupTable(FieldActionTableModel dm, NodeReferenceComponent component, ObservableMap contextInfo, DelegateCellEditor delegateCellEditor) {
		super(dm);
		dce = delegateCellEditor;
		this.setContextInfo(contextInfo);
		this.setReferenceComponent(component);
		// Runs after the fields are set; it enables column selection, installs the header icon
		// renderer and sizes rows to the font.
		build();
	}
	
	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor rval = null;
		
		if(dce != null) {
			rval = dce.getCellEditor(row, column);
		}
		
		// A null from the delegate, or having no delegate at all, means the standard class-based
		// editor is used.
		return rval == null ? super.getCellEditor(row, column) : rval;
	}

	private void build() {
		this.setColumnSelectionAllowed(true);
		JTableUtils.setHeaderIconRenderer(this, getIconMap());
		JTableUtils.resizeRowHeightForFont(this);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The reference component must be set before any edit check; the model is only consulted
		// when no node editing is in progress.
		if (getReferenceComponent().isEditing() || 
			getReferenceComponent().isObjectEditing(getReferenceComponent().getSelectedNode())) {
			return false;
		}
		return super.isCellEditable(row, column);
	} 

	public ObservableMap getContextInfo() {
		return this.m_contextInfo;
	}

	public void setContextInfo(ObservableMap contextInfo) {
		this.m_contextInfo = contextInfo;
	}

	public NodeReferenceComponent getReferenceComponent() {
		return m_referenceComponent;
	}

	public void setReferenceComponent(NodeReferenceComponent referenceComponent) {
		this.m_referenceComponent = referenceComponent;
	}

	/**
	 * Overrides edit cell at so that a {@link TagAwareCellEditor} clicked fewer times than its click count
	 * to start is handled by the default behaviour, and an editor started without an event overwrites
	 * the editor value.
	 */
	@Override
	public boolean editCellAt(int row, int col, EventObject e) {
		CellEditor editor = getCellEditor(row, col);

		if (editor instanceof TagAwareCellEditor && e instanceof MouseEvent) {
			// Too few clicks for this editor goes straight to the default handling and skips the
			// overwrite step below.
			if (((MouseEvent)e).getClickCount() < ((TagAwareCellEditor)editor).getClickCountToStart()) {
				return super.editCellAt(row, col, e);
			}
		}

		boolean ret = super.editCellAt(row, col, e);
		// A null event means editing was started without user input, for example through
		// editCellAt(row, column); only then, and only if editing actually began, is the editor
		// told to overwrite its existing value.
		if (ret && e == null && editor instanceof TagAwareCellEditor) {
			((TagAwareCellEditor) editor).setOverWriteEditorValue(true);
		}
		return ret;
	}

    public void restoreInternalState(String state) {
        GeneralGUIUtils.restoreColumns(this, state);
    }

    public String serialiseInternalState() {
        return GeneralGUIUtils.getColumnWidthsAsString(this);
    }

	/**
	 * Keyed by column index, so only the first column gets a header icon.
	 */
	private Map<Integer, Icon> getIconMap() {
		Map<Integer, Icon> map = new HashMap<Integer, Icon>();
		map.put(0, ImageRegistry.getImage(SharedImages.CHECK));
		return map;
	}
}
