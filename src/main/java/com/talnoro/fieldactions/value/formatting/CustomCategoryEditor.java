/*
 * Swing panel for editing a custom-format category: a checkbox that enables the panel, a tag-aware
 * jar path, a read-only class name filled by a class browser, and a table of parameter names and
 * values. setValue copies a CustomCategory into the widgets and getValue builds a new one from
 * them, so the panel keeps no category of its own. Picking a class through the browser loads that
 * format to learn its property names and rebuilds the parameter table from them. Changes to the
 * checkbox, the two text fields or the table notify this editor's listeners, and parameter column
 * widths are stored in and restored from the MRU history source.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareCellEditor;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.TableColumnPersistor;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

class CustomCategoryEditor extends AbstractCategoryEditor {

	/**
	 * Key under which the parameter table's column widths are persisted and restored.
	 */
	private static final String PARAM_COLUMNS = GHMessages.CustomCategoryEditor_parameter;

	private final JLabel m_jlClassName;
	private final JTextField m_jtfClassName;
	private final JLabel m_jlJarName;
	private final ScrollingTagAwareTextField m_jtfJarFilePath;
	private final ClassBrowserAction m_browseClasses;

	/**
	 * Starts unselected, so the inner panel starts disabled until setValue or the user ticks it.
	 */
	private final JCheckBox m_jcbCustomEnabled = new JCheckBox(GHMessages.CustomCategoryEditor_enable, false);

	private final JTable m_jtParameters = new JTable(new ParametersTableModel());

	private final JComponent m_inner;

	private final MRUHistorySource m_source;

	private final TagDataStore m_tagDataStore;

	public CustomCategoryEditor(MRUHistorySource source, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore tagDataStore) {
		m_source = source;
		m_tagDataStore = tagDataStore;

		m_jlClassName = new JLabel(GHMessages.CustomCategoryEditor_className);
		m_jtfClassName = new JTextField();
		// The user cannot type here; only the class browser's selection and setValue fill it.
		m_jtfClassName.setEditable(false);

		m_jlJarName = new JLabel(GHMessages.CustomCategoryEditor_jarName);
		m_jtfJarFilePath = new ScrollingTagAwareTextField(tagDataStore);

		// One CBObject serves both as the info the browser reads and as the listener told of the
		// chosen class.
		CBObject obj = new CBObject();
		m_browseClasses = new ClassBrowserAction(this, obj, obj, source, baseDirectory, tagDataStore);

		ScrollingTagAwareTextField pane = new ScrollingTagAwareTextField(new TagAwareTextPane(tagDataStore));
		// Only the value column gets a tag-aware editor, because names are not editable.
		m_jtParameters.getColumnModel().getColumn(1).setCellEditor(new TagAwareCellEditor(pane));

		ButtonTitledPanel titledPanel = new ButtonTitledPanel(m_jcbCustomEnabled);

		setLayout(new BorderLayout());
		setBorder(GeneralGUIUtils.emptyBorder());
		add(titledPanel, BorderLayout.CENTER);

		m_inner = titledPanel.getContentPane();
		// The inner panel must exist before X_syncEnabledState, which enables or disables its
		// children.
		X_buildInnerPanel(m_inner);

		X_syncEnabledState();

		// Listeners are added after the initial state is set, so construction itself raises no
		// change notifications.
		X_setListeners();

		// Restores saved column widths; the margin listener added above stores them again whenever
		// the user resizes a column.
		TableColumnPersistor.restoreColumns(m_jtParameters, source, PARAM_COLUMNS, ""); //$NON-NLS-1$
	}

	private void X_syncEnabledState() {
		// The panel is usable only when the checkbox is both ticked and itself enabled.
		GeneralGUIUtils.setEnabled(m_inner, m_jcbCustomEnabled.isSelected() && m_jcbCustomEnabled.isEnabled());
	}

	private void X_buildInnerPanel(JComponent pane) {
		// Columns are label, gap, stretching field, gap, button; rows are jar, gap, class, gap,
		// parameters; every gap is 5 pixels.
		double[][] innerLayout = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
		pane.setLayout(new TableLayout(innerLayout));

		pane.add(m_jlJarName, "0,0"); //$NON-NLS-1$
		pane.add(m_jtfJarFilePath, "2,0"); //$NON-NLS-1$
		pane.add(new JButton(m_browseClasses), "4,0"); //$NON-NLS-1$

		pane.add(m_jlClassName, "0,2"); //$NON-NLS-1$
		pane.add(m_jtfClassName, "2,2"); //$NON-NLS-1$

		GeneralGUIUtils.setVisibleRowCount(m_jtParameters, 5);
		JScrollPane jScrollPane = new JScrollPane(m_jtParameters);
		jScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.CustomCategoryEditor_parameters), jScrollPane.getBorder()));
		// Spans columns 0 to 4 of the last row, so the table runs under the label, the field and
		// the button.
		pane.add(jScrollPane, "0,4,4,4"); //$NON-NLS-1$
	}

	private void X_setListeners() {
		m_jcbCustomEnabled.addActionListener(createActionListener());
		// A second listener keeps the inner panel's enabled state in step with the checkbox on
		// each user click.
		m_jcbCustomEnabled.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				X_syncEnabledState();
			}
		});
		m_jtfClassName.getDocument().addDocumentListener(createDocumentListener());
		m_jtfJarFilePath.getDocument().addDocumentListener(createDocumentListener());
		m_jtParameters.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				notifyListeners();
			}
		});

		m_jtParameters.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			@Override
			public void columnSelectionChanged(ListSelectionEvent event) {
			}

			@Override
			public void columnRemoved(TableColumnModelEvent event) {
			}

			@Override
			public void columnMoved(TableColumnModelEvent event) {
			}

			@Override
			public void columnMarginChanged(ChangeEvent event) {
				// Width changes arrive here and are persisted at once under PARAM_COLUMNS.
				TableColumnPersistor.persistColumns(m_jtParameters, m_source, PARAM_COLUMNS, ""); //$NON-NLS-1$
			}

			@Override
			public void columnAdded(TableColumnModelEvent event) {
			}
		});
	}

	@Override
	public Category getValue() {
		// Builds a new category on each call, with parameters taken from a fresh Properties copy
		// of the table contents.
		CustomCategory cat = new CustomCategory();
		cat.setJarName(m_jtfJarFilePath.getText());
		cat.setClassName(m_jtfClassName.getText());
		cat.setCustomEnabled(m_jcbCustomEnabled.isSelected());
		cat.setParameters(((ParametersTableModel) m_jtParameters.getModel()).getParameters());
		return cat;
	}

	@Override
	public void setValue(Category value) {
		// Values of any other category type are ignored, leaving the widgets as they were.
		if (value instanceof CustomCategory) {
			m_jtfJarFilePath.setText(((CustomCategory) value).getJarName());
			m_jtfClassName.setText(((CustomCategory) value).getClassName());
			m_jcbCustomEnabled.setSelected(((CustomCategory) value).isCustomEnabled());
			// Calling setSelected in code fires no action event, so the enabled state has to be
			// synced here by hand.
			X_syncEnabledState();
			((ParametersTableModel) m_jtParameters.getModel()).setParameters(((CustomCategory) value).getParameters());
		}
	}

	/**
	 * Table of parameter names (column 0) and values (column 1) backed by a TreeMap, so rows are
	 * ordered by name; e.g. {b=2, a=1} gives row 0 "a","1" and row 1 "b","2".
	 */
	private static class ParametersTableModel extends AbstractTableModel {

		private final Map<String, String> m_parameters = new TreeMap<String, String>();

		@Override
		public int getColumnCount() {
			return 2;
		}

		public Properties getParameters() {
			Properties props = new Properties();
			for (Map.Entry<String, String> entry : m_parameters.entrySet()) {
				props.put(entry.getKey(), entry.getValue());
			}
			return props;
		}

		/**
		 * Replaces all rows, converting keys and values to strings, then tells the table to
		 * redraw.
		 */
		public void setParameters(Properties parameters) {
			m_parameters.clear();
			for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
				m_parameters.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			}
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return m_parameters.size();
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return GHMessages.CustomCategoryEditor_name;
			case 1:
				return GHMessages.CustomCategoryEditor_value;
			}
			return super.getColumnName(column);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the value column is editable; the set of names changes only through
			// setParameters.
			if (columnIndex == 1) {
				return true;
			} else {
				return super.isCellEditable(rowIndex, columnIndex);
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == 1) {
				// Looks up the row's name and overwrites its value; since the key already exists,
				// the row count and order stay the same.
				String name = String.valueOf(getValueAt(rowIndex, 0));
				m_parameters.put(name, String.valueOf(aValue));
				fireTableCellUpdated(rowIndex, columnIndex);
			} else {
				super.setValueAt(aValue, rowIndex, columnIndex);
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			// The sorted key list is rebuilt on each call because the TreeMap has no index access;
			// row i shows the i-th name in order.
			List<String> sortedKeys = new ArrayList<String>();
			sortedKeys.addAll(m_parameters.keySet());

			switch (columnIndex) {
			case 1:
				return m_parameters.get(sortedKeys.get(rowIndex));
			default:
				return sortedKeys.get(rowIndex);
			}
		}
	}

	/**
	 * Gives the class browser the current jar path and class name, limits its choices to
	 * CustomFormat implementations, then applies the class the user picks.
	 */
	private class CBObject implements ClassBrowserAction.ClassBrowserListener, ClassBrowserInfo {

		@Override
		public String getJarFilePath() {
			return m_jtfJarFilePath.getText();
		}

		@Override
		public String getClassName() {
			return m_jtfClassName.getText();
		}

		@Override
		public String getFilter() {
			return CustomFormat.class.getName();
		}

		@Override
		public void classSelected(String jarFilePath, String className) {
			m_jtfJarFilePath.setText(jarFilePath);
			m_jtfClassName.setText(className);

			// Rebuilds the parameters from the format's declared property names: existing values
			// are kept, new names start empty and undeclared names are dropped; e.g. current {a=x,
			// c=z} with names [a, b] gives {a=x, b=""}.
			Properties current = ((ParametersTableModel) m_jtParameters.getModel()).getParameters();
			Properties props = new Properties();
			try {
				CustomFormat format = CustomFormatUtils.loadCustomFormat(jarFilePath, className, m_tagDataStore);
				for (String pName : format.getPropertyNames()) {
					if (current.containsKey(pName)) {
						props.put(pName, current.get(pName));
					} else {
						props.put(pName, ""); //$NON-NLS-1$
					}
				}

			} catch (ClassNotFoundException e) {
				int showConfirmDialog = JOptionPane.showConfirmDialog(CustomCategoryEditor.this, MessageFormat.format(GHMessages.CustomCategoryEditor_notFoundConfirmDialog, className), GHMessages.CustomCategoryEditor_notFoundClass, JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				// Answering yes keeps the current parameters even though the class could not be
				// loaded; any other answer leaves props empty, so the table is cleared.
				if (showConfirmDialog == JOptionPane.YES_OPTION) {
					for (Map.Entry<Object, Object> entry : current.entrySet()) {
						props.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
					}
					((ParametersTableModel) m_jtParameters.getModel()).setParameters(props);
				}
			}
			((ParametersTableModel) m_jtParameters.getModel()).setParameters(props);
		}
	}
}
