/*
 * Builds the Swing editor for a SchemaAction, where the user chooses whether schemas come from the
 * validated document or from specified sources. The constructor first builds a checkbox list model
 * of XSD, WSDL and JSON schema sources, then lays out the radio buttons and a scroll pane, wires
 * the actions, and loads the action's saved source and ids. While Specified is chosen,
 * buildSchemaTable shows one radio-button row per listed source, and picking a row replaces
 * selectedSchemaSourceIds. stopEditing writes the source choice, that id list and a schema type
 * back into the action.
 */
package com.talnoro.fieldactions.validate.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.cache.StreamSchemaSource;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class SchemaActionComponent extends FieldActionComponent
{
	private final JRadioButton m_jrbFromDocument = new JRadioButton(GHMessages.SchemaActionComponent_fromDoc);
	private final JRadioButton m_jrbSpecified = new JRadioButton(GHMessages.SchemaActionComponent_specified);
	private final ButtonGroup m_bgType = new ButtonGroup();
	private SchemaList m_schemaList;
	private SchemaListModel m_schemaListModel;
	/**
	 * One scroll pane whose viewport content is swapped between a message label and the schema
	 * table.
	 */
	private final JScrollPane sp = new JScrollPane();

	/**
	 * Ids picked in the table. It is seeded from the action in X_initialiseModel, and the table
	 * listener replaces it with a single id. stopEditing writes it back.
	 */
	private volatile List<String> selectedSchemaSourceIds = new ArrayList<String>();

	public SchemaActionComponent(FieldAction fieldAction, TagDataStore tagDataStore)
	{
		super(fieldAction, tagDataStore);

		X_initialiseModel();

		X_setupPanel();

		X_setActions();

		// From Document is selected first so one group member is always set; X_populateGUI may
		// then switch to Specified.
		m_jrbFromDocument.setSelected(true);
		X_populateGUI();

		// The checkbox list is usable only while Specified is chosen.
		m_schemaList.setEnabled(!m_jrbFromDocument.isSelected());

		// Picks the first viewport content: a no-documents message when no source qualifies, then
		// the from-document message, otherwise the table.
		if (this.m_schemaListModel.getSize() == 0)
		{
			addToViewport(GHMessages.Default_Message_noDoc);
		}
		else if (this.m_jrbFromDocument.isSelected())
		{
			addToViewport(GHMessages.Default_Message_fromDoc);
		}
		else
		{
			buildSchemaTable();
		}

		// Registered after the initial selection, so the constructor's own setSelected calls do
		// not trigger it. Deselecting From Document means Specified was picked, so the table is
		// rebuilt from scratch each time.
		this.m_jrbFromDocument.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					if (SchemaActionComponent.this.m_schemaListModel.getSize() == 0)
					{
						addToViewport(GHMessages.Default_Message_noDoc);
					}
					else
					{
						addToViewport(GHMessages.Default_Message_fromDoc);
					}
				}
				else if (event.getStateChange() == ItemEvent.DESELECTED)
				{

					if (SchemaActionComponent.this.m_schemaListModel.getSize() == 0)
					{
						addToViewport(GHMessages.Default_Message_noDoc);
					}
					else
					{
						buildSchemaTable();
					}

				}
			}
		});
	}

	private void addToViewport(String msg)
	{
		// A JViewport holds a single view, so adding a label replaces any previous label or table.
		this.sp.getViewport().add(new JLabel(msg));
	}

	private void X_populateGUI()
	{
		// Any source other than SPECIFIED selects From Document. The saved ids are then checked in
		// the list model whichever button is chosen.
		if (((SchemaAction) getFieldAction()).getSource().equals(SchemaAction.SchemaActionSource.SPECIFIED))
		{
			this.m_jrbSpecified.setSelected(true);
		}
		else
		{
			this.m_jrbFromDocument.setSelected(true);
		}

		this.m_schemaListModel.setSelected(((SchemaAction) getFieldAction()).getSpecifiedSchemaSourceIds());
	}

	private void X_setupPanel()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(X_getTypePanel(), BorderLayout.NORTH);
		add(X_getListPanel(), BorderLayout.CENTER);
	}

	/**
	 * @return list panel
	 */
	private JPanel X_getListPanel()
	{
		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(this.sp, BorderLayout.CENTER);
		return listPanel;
	}

	/**
	 * @return type panel
	 */
	private JPanel X_getTypePanel()
	{
		// Three columns (first button, a 5-pixel gap, second button) and one row at preferred
		// height.
		double[][] size = { { TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED },
				{ TableLayoutConstants.PREFERRED } };
		JPanel typePanel = new JPanel(new TableLayout(size));
		typePanel.setBorder(new CompoundBorder(
				BorderFactory.createTitledBorder(GHMessages.SchemaActionComponent_schemaSource),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// Grouping makes the two choices mutually exclusive.
		this.m_bgType.add(this.m_jrbFromDocument);
		this.m_bgType.add(this.m_jrbSpecified);
		typePanel.add(this.m_jrbFromDocument, "0,0");
		typePanel.add(this.m_jrbSpecified, "2,0");

		return typePanel;
	}


	private void X_setActions()
	{
		this.m_jrbFromDocument.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				// Both listeners enable the checkbox list only for Specified and report that the
				// editor changed.
				SchemaActionComponent.this.m_schemaList.setEnabled(!SchemaActionComponent.this.m_jrbFromDocument.isSelected());
				fireEditorChanged();
			}
		});
		this.m_jrbSpecified.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				SchemaActionComponent.this.m_schemaList.setEnabled(SchemaActionComponent.this.m_jrbSpecified.isSelected());
				fireEditorChanged();
			}
		});
	}

	private void X_initialiseModel()
	{
		List<String> sourceIDs = new ArrayList<String>();

		SchemaProvider sp = StaticSchemaProvider.getSchemaProvider();
		// add schema sources which have schema objects
		for (SchemaSource source : sp.getSources())
		{
			// Only XSD, WSDL and JSON schema sources are offered; JSON is matched against a
			// SchemaType built here with the name JSONSchema.
			if (source.getType().equals(XMLSchemaSourceConstants.XSD_SCHEMA) || source.getType().equals(XMLSchemaSourceConstants.WSDL_SCHEMA) || source.getType().equals(new SchemaType("JSONSchema", null)))
			{
				sourceIDs.add(source.getID());
			}
		}

		this.m_schemaListModel = new SchemaListModel(sourceIDs.toArray(new String[0]));
		this.m_schemaList = new SchemaList(this.m_schemaListModel);
		// Copied into a mutable ArrayList because the table listener clears it and adds to it.
		this.selectedSchemaSourceIds = new ArrayList<String>(Arrays.asList(((SchemaAction) getFieldAction()).getSpecifiedSchemaSourceIds()));
	}

	@Override
	public void cancelEditing()
	{
	}

	@Override
	public boolean isEditing()
	{
		return false;
	}

	@Override
	public boolean stopEditing()
	{
		SchemaAction action = (SchemaAction) getFieldAction();
		if (action != null)
		{
			if (this.m_jrbFromDocument.isSelected())
			{
				action.setSource(SchemaAction.SchemaActionSource.FROM_DOCUMENT);
			}
			else
			{
				action.setSource(SchemaAction.SchemaActionSource.SPECIFIED);
			}

			// The list model's checkboxes are brought in line with the ids picked in the table
			// before writing back.
			this.m_schemaListModel.setSelected(selectedSchemaSourceIds.toArray(new String[selectedSchemaSourceIds.size()]));

			// set to first source schema selected
			if (selectedSchemaSourceIds.size() > 0)
			{
				String sourceID = selectedSchemaSourceIds.get(0);

				SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSource(sourceID);
				if (source != null)
				{
					action.setSchemaType(source.getType());
				}
				else
				{
					action.setSchemaType(XMLSchemaSourceConstants.XSD_SCHEMA);
				}
			}

			// Written whenever the action is not null, so an empty list clears the action's
			// specified ids.
			action.setSpecifiedSchemaSourceIds(selectedSchemaSourceIds.toArray(new String[selectedSchemaSourceIds.size()]));
		}
		return true;
	}

	/**
	 * Rebuilds the table on every call. Each provider source that is also in the list model
	 * becomes a row of radio button, type, absolute URI and id, and its button starts selected
	 * when the id is among the picked ids. All buttons share one ButtonGroup, so at most one row
	 * is chosen.
	 */
	private void buildSchemaTable()
	{
		List<Object[]> docList = new ArrayList<Object[]>();

		ButtonGroup buttonGroup = new ButtonGroup();

		int i = 0;
		for (SchemaSource source : StaticSchemaProvider.getSchemaProvider().getSources())
		{
			boolean isContinue = true;
			SchemaListModel schemaListModel = (SchemaListModel) this.m_schemaList.getModel();
			// Linear scan of the list model for a checkbox with the same id, so n provider sources
			// against m entries take up to n×m comparisons.
			for (i = 0; i < schemaListModel.getSize(); i++)
			{
				SchemaCheckBox model = schemaListModel.getElementAt(i);
				if (model.getSourceID().equals(source.getID()))
				{
					isContinue = false;
					break;
				}
			}

			// only sources that appear in the list model get a row
			if (!isContinue)
			{

				String[] sourceIDs = selectedSchemaSourceIds.toArray(new String[selectedSchemaSourceIds.size()]);
				JRadioButton radioButton = new JRadioButton();
				buttonGroup.add(radioButton);

				for (String selectedSourceID : sourceIDs)
				{
					if (selectedSourceID.equals(source.getID()))
					{
						radioButton.setSelected(true);
						break;
					}
				}

				// Every listed source must be a StreamSchemaSource for this cast. The path column
				// shows its URI resolved against the provider's relative base.
				docList.add(new Object[] {

						radioButton, source.getType(), new SchemaResolver((StreamSchemaSource) source).getURI().toString(), source.getID() });
			}
		}

		// Copies the rows into the two-dimensional array that DefaultTableModel takes.
		Object[][] docRows = new Object[docList.size()][];
		i = 0;
		for (Object[] doc : docList)
		{
			docRows[i++] = doc;
		}

		String[] tableheaders = new String[] {

				GHMessages.SchemaTable_Header_Use, GHMessages.SchemaTable_Header_Type, GHMessages.SchemaTable_Header_Path,
				GHMessages.SchemaTable_Header_Id };
		DefaultTableModel tableModel = new DefaultTableModel(docRows, tableheaders);

		final JTable table = new JTable(tableModel)
		{
			@Override
			public Dimension getPreferredScrollableViewportSize()
			{
				// An empty preferred viewport size leaves the visible area to the scroll pane
				// rather than to the table's own size.
				return new Dimension();
			}

		};

		// The Use column stores JRadioButton objects, so the renderer and editor hand those
		// objects back as components.
		table.getColumn(GHMessages.SchemaTable_Header_Use).setCellRenderer(new RadioButtonRenderer());
		table.getColumn(GHMessages.SchemaTable_Header_Use).setCellEditor(new RadioButtonEditor(new JCheckBox()));

		// With auto resize off, the 1800-pixel path column keeps its width and the pane scrolls
		// sideways.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		table.getColumnModel().getColumn(0).setPreferredWidth(80);
		table.getColumnModel().getColumn(1).setPreferredWidth(120);
		table.getColumnModel().getColumn(2).setPreferredWidth(1800);

		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		table.setRowSorter(sorter);
		// The id column is removed from the view only; the model keeps it at index 3, which the
		// listener reads.
		table.removeColumn(table.getColumnModel().getColumn(3));

		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		// Rows sort by path, then by type, using model column indexes.
		sortKeys.add(new RowSorter.SortKey(2, SortOrder.ASCENDING));
		sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
		sorter.setSortKeys(sortKeys);

		// Add the table to a scrolling pane
		this.sp.getViewport().add(table);

		// Any model change, such as the editor storing a cell value, replaces the selection with
		// the id in the first changed model row.
		table.getModel().addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				// Repaints so the button that lost its group selection is redrawn.
				repaint();
				selectedSchemaSourceIds.clear();
				selectedSchemaSourceIds.add((String) table.getModel().getValueAt(e.getFirstRow(), 3));
			}
		});
	}

	/**
	 * Edits a cell by returning its stored JRadioButton as the editor component; the JCheckBox
	 * goes only to the superclass constructor. The first state change of the button stops editing,
	 * which commits the value and fires the model change that the table listener reads.
	 */
	private class RadioButtonEditor extends DefaultCellEditor implements ItemListener
	{
		private JRadioButton button;

		public RadioButtonEditor(JCheckBox checkBox)
		{
			super(checkBox);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// Empty cells get no editor component.
			if (value == null)
			{
				return null;
			}

			this.button = (JRadioButton) value;
			this.button.addItemListener(this);
			return (Component) value;
		}

		public Object getCellEditorValue()
		{
			// The listener is removed here because the same button object is handed to the editor
			// again on the next edit.
			this.button.removeItemListener(this);
			return this.button;
		}

		public void itemStateChanged(ItemEvent e)
		{
			super.fireEditingStopped();
		}
	}

	/**
	 * Draws each cell with the stored JRadioButton itself, so its selected state shows directly.
	 */
	private class RadioButtonRenderer implements TableCellRenderer
	{
		public RadioButtonRenderer()
		{
		}

		public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			if (value == null)
			{
				return null;
			}
			return (Component) value;
		}
	}
}
