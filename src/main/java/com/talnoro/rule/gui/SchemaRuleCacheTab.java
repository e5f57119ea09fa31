/*
 * Scrollable, sortable table of the rules held by the RuleCacheRegistry, paired with a
 * SchemaRuleCachePanel that edits the selected one. Rows flow from the registry's event list
 * through a matcher filter and a SortedList into an EventTableModel whose four columns show an
 * enabled or kind icon, the namespace, the path and the comment. Selecting a row wraps it in an
 * UpdateAllProviderRuleSelection and publishes it through SelectionProviderSupport to the panel,
 * which then reads and replaces the rule on that row. setRule selects a row from code, and
 * getConfigComponent exposes the panel.
 */
package com.talnoro.rule.gui;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.masking.DataMaskConstants;
import com.talnoro.lang.UpdateAllProvider;
import com.talnoro.rule.DataMaskRuleMatchingContexts;
import com.talnoro.rule.Path;
import com.talnoro.rule.Rule;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.rule.RuleContext;
import com.talnoro.rule.RuleMatchingContext;
import com.talnoro.rule.RuleMatchingContexts;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.RightAlignCellRenderer;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.Component;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.jface.viewers.ISelection;

public class SchemaRuleCacheTab extends JScrollPane {
    /**
     * Column indexes shared by the table format, the renderers and the comparators; the format
     * declares four columns, matching these.
     */
    private final static int COLUMN_ENABLED = 0;
    private final static int COLUMN_NAMESPACE = 1;
    private final static int COLUMN_PATH = 2;
    private final static int COLUMN_COMMENT = 3;

    /**
     * Selection for one table row that also serves as the editor panel's rule provider. The row's
     * RuleContext is captured when the selection is made, so later sorting or filtering does not
     * redirect reads and writes to another row.
     */
    public static class UpdateAllProviderRuleSelection implements ISelection, UpdateAllProvider<Rule> {
        private final EventTableModel<RuleContext> m_model;
        private final RuleContext m_row;

        public UpdateAllProviderRuleSelection(final EventTableModel<RuleContext> model, final int selectedRow) {
            m_model = model;
            // An index at or past the row count yields no row; then get and getTargetNamespace
            // return null and update does nothing.
            m_row = selectedRow < model.getRowCount() ? model.getElementAt(selectedRow) : null;
        }

        @Override
        public boolean isEmpty() {
            // Empty when there is no row or the row holds no rule.
            if (get() == null) {
                return true;
            }
            return false;
        }

        @Override
        public void updateAll() {
            // Redraws every row; the panel calls this after delete all.
            m_model.fireTableDataChanged();
        }

        @Override
        public void update(final Rule rule) {
            if (m_row != null) {
                // Writes straight onto the captured context; this method fires no table event
                // itself.
                m_row.setRule(rule);
            }
        }

        @Override
        public Rule get() {
            return m_row != null ? m_row.getRule() : null;
        }

        public String getTargetNamespace() {
            return m_row != null ? m_row.getTargetNamespace() : null;
        }
    }

    /**
     * Republishes row selections to listeners; the editor panel is registered in the constructor.
     */
    private final SelectionProviderSupport m_selectionProviderSupport = new SelectionProviderSupport();

    private final JTable m_table;
    private final SchemaRuleCachePanel m_config;

    public SchemaRuleCacheTab(MRUHistorySource source, final TagDataStore tagDataStore, TaggedFilePathUtils.BaseDirectory baseDir) {
        this(source, tagDataStore, makeTable(), baseDir);
    }

    /**
     * Takes the table from makeTable so super can wrap it before any field is set. The panel is
     * built with a null schema, which turns its orphan check off.
     */
    private SchemaRuleCacheTab(MRUHistorySource source, final TagDataStore tagDataStore, final JTable component, TaggedFilePathUtils.BaseDirectory baseDir) {
        super(component);

        m_table = component;
        m_config = new SchemaRuleCachePanel(null, source, tagDataStore, baseDir);
        m_selectionProviderSupport.addSelectionChangedListener(m_config.getSelectionChangedListener());

        // The cast holds because makeTable always installs an EventTableModel.
        final EventTableModel<RuleContext> model = (EventTableModel<RuleContext>) m_table.getModel();
        m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Acts only on the final event of a selection change; an empty selection publishes
                // null, which clears the panel's target.
                if (!e.getValueIsAdjusting()) {
                    ISelection selection = null;

                    if (!m_table.getSelectionModel().isSelectionEmpty()) {
                        selection = new UpdateAllProviderRuleSelection(model, m_table.getSelectedRow());
                    }

                    m_selectionProviderSupport.setSelection(selection);
                }
            }
        });
    }

    public JComponent getConfigComponent() {
        return m_config;
    }

    /**
     * Selects the first row whose rule is the same object (identity, not equals), which fires the
     * selection listener and loads that rule into the panel; if no row matches, the selection is
     * left as it was.
     */
    public void setRule(final Rule rule) {
        final EventTableModel<RuleContext> contexts = (EventTableModel<RuleContext>) m_table.getModel();

        for (int i = 0; i < contexts.getRowCount(); ++i) {
            final RuleContext context = contexts.getElementAt(i);

            if (context.getRule() == rule) {
                m_table.setRowSelectionInterval(i, i);
                return;
            }
        }
    }

    /**
     * Registry rules are filtered by getMatcher, then fed to a SortedList that starts with no
     * comparator and so keeps source order until a column sort is chosen. The comparator chooser
     * attaches itself to the table, so its reference is not kept. Single selection gives the
     * listener one row to wrap.
     */
    private static JTable makeTable() {
        final RuleCacheRegistry ruleCache = RuleCacheRegistry.getInstance();
		final EventList<RuleContext> rules = ruleCache.getRules();
        final FilterList<RuleContext> filteredList = new FilterList<>(rules, getMatcher());
        SortedList<RuleContext> sortedRules = new SortedList<>(filteredList, null);
        JTable table = new JTable(makeTableModel(sortedRules));
        new TableComparatorChooser<RuleContext>(table, sortedRules, AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setupEnableColumn(table);
        setupNSColumn(table);
        setupPathColumn(table);

        return table;
    }

	/**
	 * Typed on Object so it fits Matcher<? super RuleContext>; items that are not RuleContext are
	 * rejected. Each call builds the set of every RuleMatchingContexts and
	 * DataMaskRuleMatchingContexts value except SCHEMA_DATA_MASK, and keeps the row when
	 * RuleCacheUtils.appliesTo accepts the rule for that set.
	 */
	private static Matcher<? super RuleContext> getMatcher() {
		return new Matcher<Object>() {
			@Override
			public boolean matches(Object item) {
				if (item instanceof RuleContext) {
					RuleContext ruleContext = (RuleContext) item;
					final Set<RuleMatchingContext> contexts = new HashSet<>();
					contexts.addAll(EnumSet.allOf(RuleMatchingContexts.class));
					contexts.addAll(EnumSet.allOf(DataMaskRuleMatchingContexts.class));
					contexts.remove(DataMaskRuleMatchingContexts.SCHEMA_DATA_MASK);
					
					return RuleCacheUtils.appliesTo(ruleContext.getRule(), contexts);
				}
				return false;
			}
			
		};
	}

	/**
	 * Fixed 20 pixel column showing only an icon; the cell value is the Rule itself, as
	 * getColumnValue returns it.
	 */
	private static void setupEnableColumn(JTable table) {
        TableColumn enableColumn = table.getColumnModel().getColumn(COLUMN_ENABLED);
        enableColumn.setResizable(false);
        enableColumn.setMaxWidth(20);
        enableColumn.setMinWidth(20);

        enableColumn.setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                // Passes null instead of the value so no text appears beside the icon.
                final Component component = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);

                // One renderer draws every cell, so the enabled state that a disabled mapping rule
                // sets must be reset before each cell.
                setEnabled(true);

                final Rule rule = (Rule) value;
                Set<RuleMatchingContext> contexts = rule.getContexts();

                // Checks run in this order, so a rule with both DEFAULT and GLOBAL_DATA_MASK
                // contexts shows the enabled or disabled icon, and only mapping rules grey out
                // their icon when disabled.
                if (contexts.contains(RuleMatchingContexts.DEFAULT)) {
                    if (rule.isEnabled()) {
                        setIcon(RuleCacheGUIConstants.ENABLE_ICON);
                        setToolTipText(GHMessages.SchemaRuleCacheTab_ruleEbalbe);
                    } else {
                        setIcon(RuleCacheGUIConstants.DISABLE_ICON);
                        setToolTipText(GHMessages.SchemaRuleCacheTab_ruleDisable);
                    }
                } else if (contexts.contains(RuleMatchingContexts.STATIC_VAPP_IN) || contexts.contains(RuleMatchingContexts.STATIC_VAPP_OUT)) {
                    setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Ecore.gif"));
                    setToolTipText(GHMessages.SchemaRuleCacheTab_mappingrule);
                    setEnabled(rule.isEnabled());
                } else if (contexts.contains(DataMaskRuleMatchingContexts.GLOBAL_DATA_MASK)) {
                	setIcon(DataMaskConstants.ICON);
                    setToolTipText(GHMessages.SchemaRuleCacheTab_dataMask);
                }

                return component;
            }
        });
    }

    private static void setupNSColumn(JTable table) {
        TableColumn namespaceColumn = table.getColumnModel().getColumn(COLUMN_NAMESPACE);

        namespaceColumn.setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                // A null namespace is shown as an asterisk and leaves the cell with no tooltip.
                final Component component = super.getTableCellRendererComponent(table, value == null ? "*" : value, isSelected, hasFocus, row, column);

                setToolTipText((String) value);

                return component;
            }
        });
    }

    private static void setupPathColumn(JTable table) {
        TableColumn pathColumn = table.getColumnModel().getColumn(COLUMN_PATH);

        pathColumn.setCellRenderer(new RightAlignCellRenderer(pathColumn, false) {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                // Shows the path's short form, with the path's tooltip text on hover.
                final Path path = (Path) value;
                final JComponent comp = (JComponent) super.getTableCellRendererComponent(table, path.getShortForm(), isSelected, hasFocus, row, column);
                comp.setToolTipText(path.getToolTipText());

                return comp;
            }
        });
    }

    /**
     * Row values: the Rule for the icon column, used by its renderer and comparator, then
     * namespace, path and the rule's comment; a column index outside the four throws
     * NotImplementedException.
     */
    private static EventTableModel<RuleContext> makeTableModel(final EventList<RuleContext> rules) {
        return new EventTableModel<>(rules, new AdvancedTableFormat<RuleContext>() {
            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public String getColumnName(final int column) {
                switch (column) {
                case COLUMN_ENABLED:
                    // The icon column has no header text.
                    return null;
                case COLUMN_NAMESPACE:
                    return GHMessages.SchemaRuleCacheTab_namespace;
                case COLUMN_PATH:
                    return GHMessages.SchemaRuleCacheTab_path;
                case COLUMN_COMMENT:
                    return GHMessages.SchemaRuleCacheTab_comment;
                default:
                    throw new NotImplementedException();
                }
            }

            @Override
            public Object getColumnValue(final RuleContext context, final int column) {
                switch (column) {
                case COLUMN_ENABLED:
                    return context.getRule();
                case COLUMN_NAMESPACE:
                    return context.getTargetNamespace();
                case COLUMN_PATH:
                    return context.getPath();
                case COLUMN_COMMENT:
                    return context.getRule().getComment();
                default:
                    throw new NotImplementedException();
                }
            }

            @Override
            public Class<?> getColumnClass(final int column) {
                // Every column is declared as Object, so the per-column renderers set in makeTable
                // decide the drawing, and the comment column uses the default Object renderer.
                return Object.class;
            }

            @Override
            public Comparator<?> getColumnComparator(final int column) {
                // The icon column sorts with Rule.COMPARATOR_ENABLED; every other column uses a
                // locale-sensitive comparator built around natural ordering.
                if (column == COLUMN_ENABLED) {
                    return Rule.COMPARATOR_ENABLED;
                }

                return LocaleSensitiveStringComparator.get(GlazedLists.comparableComparator());
            }
        });
    }
}
