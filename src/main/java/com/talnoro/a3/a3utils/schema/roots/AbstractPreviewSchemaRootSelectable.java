package com.talnoro.a3.a3utils.schema.roots;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.gui.ColorFeature;
import com.talnoro.schema.gui.IconFeature;
import com.talnoro.schema.gui.roots.DefaultRootSelectionDialog;
import com.talnoro.schema.gui.roots.ISchemaRootPreview;
import com.talnoro.schema.gui.roots.ISchemaRootPreviewCustomizer;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.gui.roots.RootSelectionDialog;
import com.talnoro.schema.gui.roots.SchemaRootPreview;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.ComboBrowser;
import com.talnoro.utils.genericGUI.comboboxes.MRUBrowseComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUBrowseComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ToolTipManager;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Root selector showing a combo of recently used roots above a preview of the chosen root, with
 * optional configuration tabs below the preview.
 */
public abstract class AbstractPreviewSchemaRootSelectable extends JComponent implements ItemListener, ISchemaRootSelectable {
    /** The name for the list of recently used Roots. */
    protected static final String MRU_ROOTS_LIST_ID = "mru.list.roots";

    /** The number of items in the list of recently used Roots. */
    protected static final int MAX_ROOTS_SHOWN = 6;

    protected static final String SHOW_ALL_ITEM_NAME = "Show All...";

    /** The combo-box for selecting the root name. */
    private MRUComboBox m_jcbRootName;

    /** The source of MRU lists. */
    private final MRUHistorySource m_historySource;

    protected final Schema m_schema;

	/**
	 * Shared builder state; subclasses supply build(), which passes this builder to the
	 * constructor so it can read these fields.
	 */
	public static abstract class AbstractBuilder implements ISchemaRootSelectableFactory.Builder {

		protected boolean showConfiguration = false;
    	protected ISchemaRootPreviewCustomizer customizer;

    	@Override
		public ISchemaRootSelectableFactory.Builder showConfiguration() {
			showConfiguration = true;
			return this;
		}

		@Override
		public ISchemaRootSelectableFactory.Builder showConfiguration(boolean showConfiguration) {
			this.showConfiguration = showConfiguration;
			return this;
		}

		@Override
		public ISchemaRootSelectableFactory.Builder previewCustomizer(ISchemaRootPreviewCustomizer customizer) {
			this.customizer = customizer;
			return this;
		}
	}

	/** A panel that can show a preview of the message or components. */
	protected final JComponent m_jpPreviewPanel = new JPanel();

    /** A provider of the SchemaOperator. */
    protected final SchemaProvider m_schemaProvider;

	private final boolean m_showConfiguration;

    /** A source of the selected node in the preview. */
    private final transient ISelectionProvider m_previewNodeSelection;

	protected final TagDataStore m_store;

	private final ISchemaRootPreviewCustomizer m_customizer;

    private final MessageFieldNodeSettings m_settings;

	/**
     * Constructs a new root selector that displays the field nodes of the
     * selected root in a preview panel.
     *
     * @param schemaProvider
     *            A provider of the SchemaOperator.
     * @param settings
     *            The MessageFieldNodeSettings
     * @param historySource
     *            The source of history for MRU lists
     * @param store
     *            The TagDataStore against which substitution of element name is performed.
     * @param schema
     *            The Schema.
     * @param builder
     *            The builder holding the configuration and preview customizer options.
     * @param tabFactory
     *            The factory for the tab components and the preview selection provider.
     */
    public AbstractPreviewSchemaRootSelectable(SchemaProvider schemaProvider,
			MessageFieldNodeSettings settings, MRUHistorySource historySource, TagDataStore store,
			Schema schema, AbstractBuilder builder, TabFactory tabFactory) {
    	m_schemaProvider = schemaProvider;
    	m_settings = settings;
        m_historySource = historySource;
        m_store = store;
        m_schema = schema;
        m_showConfiguration = builder.showConfiguration;
        m_customizer = builder.customizer;
        m_previewNodeSelection = tabFactory.getSelectionProvider();
        m_tabFactory = tabFactory;
    }

    protected MessageFieldNodeSettings getSettings() {
    	return m_settings;
    }

    /**
     * Create the panel that contains the root combo-box and the preview of
     * the selected root.
     */
    protected void buildPanel() {
        // Build the preview panel, which shows the selected root.
        buildPreview(m_jpPreviewPanel);
        // One column; a preferred-height row for the combo, a 5 pixel gap, then the preview
        // filling the rest.
        this.setLayout(new TableLayout(new double[][] {
            { TableLayout.FILL },
            { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
        this.add(getJcbRootName(), "0,0");
        this.add(getPreviewPanel(), "0,2");
    }

    /**
     * With no tab names the bare preview panel is returned; otherwise the preview and a tabbed
     * pane of the named components share a vertical split. A TreeSet keeps the tabs in sorted
     * order and drops duplicate names.
     */
    protected final JComponent getPreviewPanel() {
    	Collection<String> names = new TreeSet<String>();
    	addTabNames(names);
    	if (names.isEmpty()) {
    		return m_jpPreviewPanel;
    	}

		JTabbedPane tabs = new JTabbedPane();
		for (String name : names) {
			JComponent component = getTabComponent(name);
			component.setBorder(GeneralGUIUtils.emptyBorder());
			tabs.addTab(name, component);
		}
		// A zero minimum size lets the divider be dragged right down over the tabs.
		tabs.setMinimumSize(new Dimension(0, 0));

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_jpPreviewPanel, tabs);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);
		setDividerLocation(splitPane);
		return splitPane;
    }

    /**
     * The divider position lives in a static field, so every split pane built afterwards opens
     * where the user last left one; until a move is seen it starts halfway.
     */
    private static void setDividerLocation(JSplitPane panel) {
		if (s_dividerLocation != null) {
    		panel.setDividerLocation(s_dividerLocation);
    	} else {
    		GeneralUtils.setSplitPaneLocation(panel, 0.5d);
    	}
		panel.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						s_dividerLocation = (Integer) evt.getNewValue();
					}
				});
	}

	/**
	 * Configuration tabs appear only when the builder asked for them and the schema's source is
	 * rule matchable.
	 */
	protected void addTabNames(Collection<? super String> names) {
		if (m_showConfiguration) {
			if (isRuleMatchable(m_schema, m_schemaProvider)) {
				names.add("Rule Cache");
				names.add("Data Masking");
			}
		}
	}

	private static boolean isRuleMatchable(Schema schema, SchemaProvider provider) {
		return RuleCacheUtils.isRuleMatchable(provider.getSource(schema.getName()));
	}

	protected JComponent getTabComponent(String name) {
		return m_tabFactory.create(name);
	}

	protected void buildPreview(JComponent preview) {
        preview.removeAll();
        setSelectedRoot(getSelectedRoot(), preview, getSettings());
        preview.revalidate();
        preview.repaint();
    }

    protected void setSelectedRoot(String rootID, JComponent preview, MessageFieldNodeSettings settings) {
        // A preview is built only for a root that still exists in the schema; a null or deleted ID
        // gets the error panel instead.
        if(rootID != null && ((MapChildren)m_schema.getRootsChild()).getChild(rootID) != null) {
            ISchemaRootPreview panel = createPreviewPanel();
            panel.showPreview(m_schema, rootID, settings);

            preview.setLayout(new BorderLayout());
            preview.add(new JScrollPane(panel.getComponent()), BorderLayout.CENTER);
        } else {
            preview.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, { TableLayout.FILL}}));
            preview.add(ErrorPanel.createEtched("No valid root has been selected"), "0,0");
        }
    }

    protected SchemaProvider getProvider() {
    	return m_schemaProvider;
	}

	private ISchemaRootPreview createPreviewPanel() {
		return new SchemaRootPreview(m_schemaProvider, m_previewNodeSelection, m_customizer,
				ColorFeature.GRAY_OPTIONALS,
				IconFeature.DATA_MASKING,
				IconFeature.RULE_CACHE_SCHEMA);
	}

	@Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Lazy creator of the combo-box for selecting the root name.
     */
    protected MRUComboBox getJcbRootName() {
        // Building the combo also selects the first root, which fires the item listener and builds
        // the preview.
        if (m_jcbRootName == null) {
            m_jcbRootName = createRootComboBox();
            String root = getFirstRoot();
            setSelectedRoot(root);
        }
        return m_jcbRootName;
    }

	/**
	 * This method determines the first Root to be displayed in the combo-box
	 * that selects the Root.
	 *
	 * @return The name of the first Root, or null if there are no Roots.
	 */
	protected String getFirstRoot() {
	    ComboBoxModel model = m_jcbRootName.getModel();
	    if (model.getSize() > 1) {
	        return (String) model.getElementAt(0);
	    }
	    return null;
	}

    /**
     * Create and initialise the combo-box for selecting the root element name
     * in this panel.
     *
     * @return The combobox for selecting the Root.
     */
    protected MRUComboBox createRootComboBox() {
        // Note: the next lines of code perform important operations. We can't add the
        // roots to a new MRUComboBoxModel, because then the new MRUComboBoxModel ignores
        // any history the user already has - it only knows about the most recently selected
        // path in a given schema. Therefore we must obtain the reference to the
        // MRUComboBoxModel, remove any entries already in the list (apart from the special
        // "Show All..." entry), so that we end up with an empty model.
        MRUBrowseComboBoxModel model = new MRUBrowseComboBoxModel(MRU_ROOTS_LIST_ID,
                getHistorySource(), MAX_ROOTS_SHOWN, SHOW_ALL_ITEM_NAME);
        // Counts down from size - 2 so every history entry is removed but the final "Show All..."
        // item stays.
        for (int i = model.getSize() - 2; i >= 0; i--){
            model.removeElementAt(i);
        }
        populateRootsModel(model);

        MRUBrowseComboBox jcbRootName = new MRUBrowseComboBox(model, new RootBrowser());
        jcbRootName.addItemListener(this);
        jcbRootName.setRenderer(createRenderer());
        jcbRootName.setEditor(createRootEditor());
        ToolTipManager.sharedInstance().registerComponent(jcbRootName);

        return jcbRootName;
    }

	protected ListCellRenderer createRenderer() {
		return new RootListCellRenderer(m_schema);
	}

    protected ComboBoxEditor createRootEditor() {
		return new RootNameEditor(m_schema);
	}

	protected String getBrowserRootName() {
    	return "Roots";
    }

    protected String getBrowserTitle() {
    	return "Schema browser";
    }

    protected String getBrowserDescription() {
    	return "Select a root from your schema";
    }

    /**
     * Gets the MRU history source.
     *
     * @return The MRU history source.
     */
    public MRUHistorySource getHistorySource() {
        return m_historySource;
    }

    /**
     * Gets the schema.
     *
     * @return The schema.
     */
    public Schema getSchema() {
        return m_schema;
    }

	/**
	 * This method fills the Root selection combo box model with items mirroring
	 * the schema's Roots.
	 *
	 * @param model
	 *            The model to populate with Root names.
	 */
	protected void populateRootsModel(MRUComboBoxModel model) {
		Roots roots = getSchema().getRootsChild();
		Iterator<Root> it = roots.getChildrenRO().iterator();
		// At most MAX_ROOTS_SHOWN roots are added; with 10 roots only the first 6 appear and the
		// rest are reached through "Show All...".
		for (int i = 0; (i < AbstractPreviewSchemaRootSelectable.MAX_ROOTS_SHOWN) && (i < roots.getChildCount()); i++) {
			Root root = it.next();
			model.addElement(root.getID());
		}
	}

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        getJcbRootName().setEnabled(enable);
    }

    @Override
    public boolean isRootSelected() {
        if(getSelectedRoot() != null){
            return true;
        } else {
            return false;
        }
    }

    /**
     * When changing the root, we must be aware of a rare occurrence where the
     * roots are changed e.g by delete. In this case, if we display the Roots
     * combo-box and select a new root name from off-screen (by scrolling
     * through the list of MRUs) - and this root name does not actually exist in
     * the combo-box model (because it has been deleted) - the setSelectedItem()
     * method of the JComboBox will add the new root name to the model. This is
     * not desired behaviour. Therefore only root names already in the model
     * are selected.
     */
    @Override
    public void setSelectedRoot(String rootID) {
        String selectedRoot = (String) getJcbRootName().getSelectedItem();
        // Re-selecting the current item fires no item event, so the preview is refreshed directly
        // here.
        if (StringUtils.equals(selectedRoot, rootID)) {
            applySelectedRoot(rootID);
        } else if (X_isRootIDInModel(rootID)) {
            getJcbRootName().setSelectedItem(rootID);
        }
    }

    private boolean X_isRootIDInModel(String rootID) {
        boolean isPartOfModel = false;
        ComboBoxModel m = getJcbRootName().getModel();
        for (int i = 0; i < m.getSize(); ++i) {
            if (m.getElementAt(i).equals(rootID)) {
                isPartOfModel = true;
                break;
            }
        }
        return isPartOfModel;
    }

    @Override
    public void forcePreferenceSelection() {
        // not relevant
    }

    @Override
    public String getSelectedRoot() {
        return (String) getJcbRootName().getSelectedItem();
    }

    @Override
    public Map<String, SchemaProperty> getSchemaProperties() {
        return null;
    }

    @Override
    public void setSchemaProperties(Map<String, SchemaProperty> schemaProperties) {
        // not necessary
    }

    /**
     * Listen for item state changed events. The source should be the
     * combo-box that displays the Root name.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events act, so the DESELECTED event a change also fires does not rebuild
        // the preview twice.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            String root = (String) e.getItem();

            if (root != null) {
				// Choosing "Show All..." is treated as no root being selected, which shows the
				// error panel and the no-roots tool-tip.
				if (root.equals(SHOW_ALL_ITEM_NAME)) {
					root = null;
				}
			}
            applySelectedRoot(root);
        }
    }

	protected void applySelectedRoot(String root) {
        // Enable / disable the tool-tip text of the combo-box depending on if
        // a valid root name is used
        String tooltipText = null;
        // A tool-tip is set only when no root is selected; a valid root clears it.
        if (root == null) {
        	tooltipText = SchemaUtils.getNoRootsDefinedToolTip(getSchema());
        }
        getJcbRootName().setToolTipText(tooltipText);

        buildPreview(m_jpPreviewPanel);
    }

// =====================================================================
//  Inner classes
// =====================================================================

    /**
     * A class that can browse the items in the MRU root combo-box.
     */
    private class RootBrowser implements ComboBrowser {

        /**
         * A cancelled dialog returns the current root, so the selection is left unchanged.
         */
        public Object getBrowserItem(Object currentSelection, Component parent) {
            Schema schemaOper = getSchema();
            RootSelectionDialog dialog = new DefaultRootSelectionDialog(
                    parent, getSelectedRoot(),
                    schemaOper,
                    getBrowserTitle(),
                    getBrowserDescription(),
                    getBrowserRootName());

            GeneralGUIUtils.centreOnScreen(dialog);
            dialog.setVisible(true);

            if (!dialog.wasCancelled()) {
                String selectedRoot = dialog.getSelectedRoot();
                return selectedRoot;
            } else {
                return getSelectedRoot();
            }
        }

    }

    protected static Integer s_dividerLocation;
	private final TabFactory m_tabFactory;



}
