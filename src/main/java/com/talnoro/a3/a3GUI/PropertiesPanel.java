package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertiesPanel extends JPanel {

	public static final String PROPERTIES_PANEL_CHANGED = "propertiesPanelChanged";
	public static final String PROPERTY_ADDED = "propertyAdded";
	public static final String PROPERTY_EDITED = "propertyEdited";
	public static final String PROPERTY_DELETED = "propertyDeleted";

	private final PropertiesTableModel m_propertiesModel; // table model
	private boolean m_hideTypeColumn = false;
	private boolean m_hideEnabledColumn = false;

	private JTable m_propertiesTable; // properties table

	//model data
	private final TagSupport m_tagSupport;
	private final MessagePropertyEditorFactory m_editorFactory;

	// Buttons
	private final JButton m_jbNew = new JButton(ImageRegistry.getImage(SharedImages.NEW));
	private final JButton m_jbEdit = new JButton(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/edit.png"));
	private final JButton m_jbDelete = new JButton(GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/Remove16.gif"));

	/***
	 * The constructor. Sets up members and builds the GUI for the panel. (hide
	 * the enabled column by default)
	 *
	 * @param model
	 *            The table model
	 * @param hideTypeColumn
	 *            Hide the column that displays the type
	 * @param ts
	 *            the tag data store in context
	 * @param editorFactory
	 *            the factory able to create a property editor.
	 */
	public PropertiesPanel( final PropertiesTableModel model,
			                final boolean hideTypeColumn,
			                final TagSupport ts,
			                final MessagePropertyEditorFactory editorFactory ) {
	    // This overload always hides the enabled column.
	    this(model, hideTypeColumn, ts, editorFactory, true);
	}

	/**
	 * The constructor. Sets up members and builds the GUI for the panel.
	 *
	 *
	 * @param model
	 *            The table model
	 * @param hideTypeColumn
	 *            Hide the column that displays the type
	 * @param ts
	 *            the tag data store in context
	 * @param editorFactory
	 *            the factory able to create a property editor.
	 * @param hideEnabledColumn
	 *            Hide the column that displays if properties are enabled
	 *
	 */
	public PropertiesPanel( final PropertiesTableModel model,
	                        final boolean hideTypeColumn,
	                        final TagSupport ts,
	                        final MessagePropertyEditorFactory editorFactory,
	                        final boolean hideEnabledColumn ) {
	    super();

	    m_tagSupport = ts;
	    m_hideTypeColumn = hideTypeColumn;
	    m_hideEnabledColumn = hideEnabledColumn;
	    m_propertiesModel = model;
	    m_editorFactory = editorFactory;

	    X_layoutPanel();
	    X_setActions();

	    m_jbEdit.setToolTipText(GHMessages.PropertiesPanel_edit);
	    m_jbNew.setToolTipText(GHMessages.PropertiesPanel_new);
	    m_jbDelete.setToolTipText(GHMessages.PropertiesPanel_delete);

	    // Edit and delete start disabled on an empty table; after this, the model listener keeps
	    // them in step with the row count.
	    if (m_propertiesModel.getRowCount() == 0) {
	        m_jbEdit.setEnabled(false);
	        m_jbDelete.setEnabled(false);
	    }
	}

	public int getPropertyCount() {
	    return  m_propertiesModel.getRowCount();
	}

	public boolean setProperties(final MessageProperty[] props) {
	    m_propertiesModel.setProperties(props);
	    return true;
	}

	/**
	 * Positions the components of the panel.
	 */
	private void X_layoutPanel() {
		setLayout(new BorderLayout());

		// Scroll pane to allow table to scroll
		final JScrollPane scroll = new JScrollPane();
		// Properties table
		m_propertiesTable = new JTable(m_propertiesModel);
		m_propertiesTable.getTableHeader().setReorderingAllowed(false);

		m_propertiesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_propertiesTable.getColumnModel().getColumn(PropertiesTableModel.TYPE_INDEX).setCellRenderer(new PropertyTypeTableCellRenderer());
		m_propertiesTable.getColumnModel().getColumn(PropertiesTableModel.ENABLE_INDEX).setPreferredWidth(50);
		m_propertiesTable.getColumnModel().getColumn(PropertiesTableModel.ENABLE_INDEX).setCellEditor(new BooleanEditor());
		// The listener reads the selected row, so it relies on the single-selection mode set above
		// and on the row being selected while the checkbox is edited.
		m_propertiesTable.getColumnModel().getColumn(PropertiesTableModel.ENABLE_INDEX).getCellEditor().addCellEditorListener(new CellEditorListener() {
		    @Override
            public void editingStopped(final ChangeEvent e) {
		        final MessageProperty prop = m_propertiesModel.getProperty(m_propertiesTable.getSelectedRow());
		        m_propertiesModel.editRow(prop, m_propertiesTable);
		        // The "old" value is a copy of the property with the enabled flag as it was before
		        // the checkbox was toggled.
		        firePropertyChange(PROPERTY_EDITED, new MessageProperty(prop.getName(), prop.getType(), prop.getValue(), !prop.isEnabled()), prop);
		    }

		    @Override
            public void editingCanceled(final ChangeEvent e) {

		    }
		});

		scroll.getViewport().add(m_propertiesTable);

		// The width comes from the panel before it is laid out, so usually only the 40 pixel
		// height matters.
		final Dimension d = new Dimension(getWidth(), 40);
		scroll.getViewport().setPreferredSize(d);

		add(scroll, BorderLayout.CENTER);
		add(X_getButtonPanel(), BorderLayout.EAST);

		//remove column
		if(m_hideEnabledColumn){
		    m_propertiesTable.getColumnModel().removeColumn(m_propertiesTable.getColumnModel().getColumn(3));
		}

		if (m_hideTypeColumn) {
			m_propertiesTable.getColumnModel().removeColumn(m_propertiesTable.getColumnModel().getColumn(1));
		}
	}

	/***
	 * Gets the panel of buttons to be displayed
	 *
	 * @return the button panel
	 */
	private JPanel X_getButtonPanel() {
		// One column of preferred width and three fill rows separated by 1-pixel gaps; the buttons
		// go in rows 0, 2 and 4.
		final double size[][] = { { TableLayout.PREFERRED }, { TableLayout.FILL, 1, TableLayout.FILL, 1, TableLayout.FILL } };
		final JPanel buttons = new JPanel(new TableLayout(size));

		buttons.add(m_jbNew, "0,0");
		buttons.add(m_jbEdit, "0,2");
		buttons.add(m_jbDelete, "0,4");
		buttons.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		final JPanel main = new JPanel(new BorderLayout());
		main.add(buttons, BorderLayout.NORTH);

		return main;
	}

	/**
	 * Adds actions to the panel and its components.
	 */
	private void X_setActions() {
		m_jbNew.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(final ActionEvent ae) {
				//create a new empty property
				final MessageProperty prop = new MessageProperty("", NativeTypes.STRING.getType(), "", true);
				//show the editor for the property
				final MessagePropertyEditor pane = m_editorFactory.createEditor();
				final int option = pane.showEditor(PropertiesPanel.this, prop, MessagePropertyEditor.ADD_MODE, m_hideTypeColumn, m_tagSupport);
				if (option == JOptionPane.OK_OPTION) {
				    m_propertiesModel.addRow(prop, m_propertiesTable);
				    firePropertyChange(PROPERTY_ADDED, null, prop);
				}
			}
		});
		// edit selected
		m_jbEdit.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(final ActionEvent ae) {
				final int index = m_propertiesTable.getSelectedRow();
				if (index != -1) {
					editRow(index);
				}
			}
		});
		// delete selected
		m_jbDelete.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(final ActionEvent ae) {
				if (m_propertiesTable.getSelectedRow() != -1) {
				    final MessageProperty prop = m_propertiesModel.getProperty(m_propertiesTable.getSelectedRow());
				    // The deleted property is fetched before the row is removed, so the event can
				    // carry it as the old value.
				    m_propertiesModel.removeRow(m_propertiesTable.getSelectedRow(), m_propertiesTable);
					firePropertyChange(PROPERTY_DELETED, prop, null);
				}
			}
		});
		// edit item on double click
		m_propertiesTable.addMouseListener(new MouseAdapter() {
			@Override
            public void mouseClicked(final MouseEvent me) {
				if (me.getClickCount() == 2) {
					// Double-click editing respects the panel's disabled state; the edit button
					// does this through its own enabled state.
					if (isEnabled()) {
						final int index = m_propertiesTable.rowAtPoint(me.getPoint());
						if (index != -1) {
							editRow(index);
						}
					}
				}
			}
		});
		// data changed
		m_propertiesModel.addTableModelListener(new TableModelListener() {
			@Override
            public void tableChanged(final TableModelEvent tme) {
				// Every model change, including one from setProperties, updates the buttons while
				// the panel is enabled and fires a change event from false to true.
				if (isEnabled()) {
					X_changeButtonStates();
				}
				firePropertyChange(PROPERTIES_PANEL_CHANGED, false, true);
			}
		});
	}

	/***
	 * Sets the enabled state of the buttons depending on whether properties
	 * exist in the table
	 *
	 */
	protected void X_changeButtonStates() {
		if (m_propertiesModel.getRowCount() > 0) {
			m_jbDelete.setEnabled(true);
			m_jbEdit.setEnabled(true);
		} else {
			m_jbDelete.setEnabled(false);
			m_jbEdit.setEnabled(false);
		}
	}

	/***
	 * A BooleanEditor class with the required rendering.
	 */
	private static class BooleanEditor extends DefaultCellEditor {
		public BooleanEditor() {
			super(new JCheckBox());
			final JCheckBox checkBox = (JCheckBox) getComponent();
			checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		}
	}

	/***
	 * A custom renderer for properties' type.
	 *
	 *
	 */
	private static class PropertyTypeTableCellRenderer extends DefaultTableCellRenderer {
		@Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			final Integer type = (Integer) value;
			setText(MessageProperty.getTypeString(type));

			return this;
		}
	}

	/**
	 * Updates the given property, creating it if necessary.
	 *
	 * @param name
	 *            the name of the property
	 * @param type
	 *            the type
	 * @param value
	 *            the value
	 */
	public void updateHeaderProperty(final String name, final int type, final String value) {
		// A null or empty name, or a null value, is ignored without any change.
		if (m_propertiesModel != null && name != null && name.length() > 0 && value != null) {
		    final MessageProperty property = m_propertiesModel.getProperty(name);
			if (property != null) {
				// The existing property is changed in place and then re-sorted, so its row index
				// may change.
				property.setType(type);
				property.setValue(value);
				m_propertiesModel.editRow(property, m_propertiesTable);
			}
			else {
				m_propertiesModel.addRow(new MessageProperty(name, type, value), m_propertiesTable);
			}
		}
	}

	/**
	 * Gets the value of the given property.
	 *
	 * @param name
	 *            the name of the property. Can be null, in which case a zero
	 *            length string "" is returned.
	 * @return the value of the given property. Returns a zero length string ""
	 *         if value not found.
	 */
	public String getPropertyValue(final String name) {
		if (m_propertiesModel != null && name != null && name.length() > 0) {
			final MessageProperty property = m_propertiesModel.getProperty(name);
			if (property != null) {
				final String value = property.getValue();
				if (value != null) {
					return value;
				}
			}
		}
		return "";
	}

	/**
	 * Sets the enabled state of the panel and its controls
	 */
	@Override
    public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		// On enable, edit and delete go back to depending on the row count instead of being
		// enabled outright.
		if (enabled) {
			m_jbNew.setEnabled(enabled);
			X_changeButtonStates();
		} else {
			m_jbDelete.setEnabled(enabled);
			m_jbEdit.setEnabled(enabled);
			m_jbNew.setEnabled(enabled);
		}
		m_propertiesTable.setEnabled(enabled);
	}

	//shows the property editor for the selected row
	private void editRow(final int index) {
		final MessageProperty prop = m_propertiesModel.getProperty(index);
        // The snapshot omits the enabled flag, so the old value of the event does not carry it.
        final MessageProperty oldProp = new MessageProperty(prop.getName(), prop.getType(), prop.getValue());

        final MessagePropertyEditor pane = m_editorFactory.createEditor();
		// The editor changes prop in place; if it is cancelled after making changes, they are kept
		// but no event is fired.
		final int option = pane.showEditor(PropertiesPanel.this, prop, MessagePropertyEditor.EDIT_MODE, m_hideTypeColumn, m_tagSupport);
		if (option == JOptionPane.OK_OPTION) {
		    m_propertiesModel.editRow(prop, m_propertiesTable);
            firePropertyChange(PROPERTY_EDITED, oldProp, prop);
		}
	}
}
