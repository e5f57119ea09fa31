/*
 * A Swing component that lets the user pick a schema root from a combo box and shows a preview of
 * that root beneath it, optionally with configuration tabs in a split pane. The constructor only
 * stores collaborators, so a subclass must call buildPanel once the base constructor has run. The
 * combo box is created lazily on first access. Selection changes reach itemStateChanged, then
 * applySelectedRoot, then buildPreview, which clears and refills the single shared preview panel.
 * A browse entry in the combo box opens a root selection dialog, and the split pane divider
 * position is shared by every instance through a static field.
 */
package com.talnoro.schema.roots;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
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
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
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
import java.util.TreeSet;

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

public abstract class AbstractPreviewSchemaRootSelectable extends JComponent implements ItemListener, ISchemaRootSelectable {

	/**
	 * Holds the options that the component constructor reads directly: showConfiguration defaults
	 * to false and the customizer stays null until set, and each setter returns the builder so
	 * calls can be chained.
	 */
	public static abstract class AbstractBuilder implements ISchemaRootSelectableFactory.Builder {

		private boolean showConfiguration = false;
		private ISchemaRootPreviewCustomizer customizer;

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

		public ISchemaRootPreviewCustomizer getCustomizer() {
			return customizer;
		}
	}

	protected static final String MRU_ROOTS_LIST_ID = "mru.list.roots"; //$NON-NLS-1$
	/**
	 * Caps how many roots the combo box starts with; for example, a model with ten roots yields
	 * six entries.
	 */
	protected static final int MAX_ROOTS_SHOWN = 6;
	protected static final String SHOW_ALL_ITEM_NAME = GHMessages.AbstractPreviewSchemaRootSelectable_showAll;
	private MRUComboBox m_jcbRootName;
	private final MRUHistorySource m_historySource;
	protected final RootsModel m_model;
	protected final JComponent m_jpPreviewPanel = new JPanel();
	private final SchemaProvider m_schemaProvider;
	private final boolean m_showConfiguration;
	private final transient ISelectionProvider m_previewNodeSelection;
	/**
	 * Static, so moving the divider in any instance sets where the next split pane created by any
	 * instance places its divider.
	 */
	private static Integer s_dividerLocation;
	private final ISchemaRootPreviewCustomizer m_customizer;
	private final MessageFieldNodeSettings m_settings;
	private final TabFactory m_tabFactory;

	/**
	 * The builder's options are copied here, so changing the builder afterwards does not affect
	 * this instance, and the preview selection provider comes from the tab factory.
	 */
	public AbstractPreviewSchemaRootSelectable(
			SchemaProvider schemaProvider,
			MessageFieldNodeSettings settings,
			MRUHistorySource historySource,
			TagDataStore td,
			RootsModel mode,
			AbstractBuilder builder,
			TabFactory tabFactory) {

		m_schemaProvider = schemaProvider;
		m_settings = settings;
		m_historySource = historySource;
		m_model = mode;
		m_showConfiguration = builder.showConfiguration;
		m_customizer = builder.customizer;
		m_previewNodeSelection = tabFactory.getSelectionProvider();
		m_tabFactory = tabFactory;
	}

	protected MessageFieldNodeSettings getSettings() {
		return m_settings;
	}

	protected void buildPanel() {
		// The preview is built first; its call to getSelectedRoot creates the combo box lazily,
		// which selects the first root.
		buildPreview(m_jpPreviewPanel);

		// TableLayout with one column filling the width and three rows: the combo box at preferred
		// height, a 5-pixel gap, and the preview filling the rest.
		setLayout(new TableLayout(new double[][] { { -1 }, { -2, 5, -1 } }));
		add(getJcbRootName(), "0,0"); //$NON-NLS-1$
		add(getPreviewPanel(), "0,2"); //$NON-NLS-1$
	}

	protected final JComponent getPreviewPanel() {
		// A TreeSet orders the tab names alphabetically and drops duplicate names.
		Collection<String> names = new TreeSet<>();
		addTabNames(names);

		// With no tab names the bare preview panel is returned, without a split pane.
		if (names.isEmpty()) {
			return m_jpPreviewPanel;
		}

		JTabbedPane tabs = new JTabbedPane();
		for (String name : names) {
			JComponent component = getTabComponent(name);
			component.setBorder(GeneralGUIUtils.emptyBorder());
			tabs.addTab(name, component);
		}
		// A zero minimum size lets the divider push the tabs fully out of view.
		tabs.setMinimumSize(new Dimension(0, 0));

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_jpPreviewPanel, tabs);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);

		setDividerLocation(splitPane);

		return splitPane;
	}

	private static void setDividerLocation(JSplitPane panel) {
		if (s_dividerLocation != null) {
			panel.setDividerLocation(s_dividerLocation);
		} else {
			GeneralGUIUtils.setSplitPaneLocation(panel, 0.5);
		}
		// Stores every divider move into the shared static field.
		panel.addPropertyChangeListener("dividerLocation", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				s_dividerLocation = (Integer) evt.getNewValue();
			}
		});
	}

	protected void addTabNames(Collection<? super String> names) {
		// Both configuration tabs appear only when configuration is shown and the schema's source
		// is rule matchable; subclasses may add further names, each of which must be creatable by
		// getTabComponent.
		if (m_showConfiguration && isRuleMatchable(m_model.getSchema(), m_schemaProvider)) {
			names.add(TabFactoryConstants.RULE_CACHE);
			names.add(TabFactoryConstants.DATA_MASKING);
		}
	}

	private static boolean isRuleMatchable(Schema schema, SchemaProvider provider) {
		return RuleCacheUtils.isRuleMatchable(provider.getSource(schema.getName()));
	}

	protected JComponent getTabComponent(String name) {
		return m_tabFactory.create(name);
	}

	protected void buildPreview(final JComponent preview) {
		preview.removeAll();

		// Reads the combo box's current selection rather than any root a caller passed to
		// applySelectedRoot.
		setSelectedRoot(getSelectedRoot(), preview, getSettings());
		// Children were replaced, so the panel is invalidated and revalidated to lay them out
		// again.
		preview.invalidate();
		preview.validate();

	}

	protected void setSelectedRoot(String rootID, final JComponent preview, final MessageFieldNodeSettings settings) {
		// A null ID, or one that is not a child of the schema's roots, shows the etched error
		// panel; the cast requires the roots to be a MapChildren.
		if (rootID == null || ((MapChildren) m_model.getSchema().getRoots()).getChild(rootID) == null) {
			preview.setLayout(new TableLayout(new double[][] { { -1 }, { -1 } }));
			preview.add(ErrorPanel.createEtched(GHMessages.AbstractPreviewSchemaRootSelectable_noValidRootSelected), "0,0"); //$NON-NLS-1$
		} else {
			// A new preview object is created on every rebuild and wrapped in a scroll pane.
			final ISchemaRootPreview panel = createPreviewPanel();
			panel.showPreview(m_model.getSchema(), rootID, settings);

			preview.setLayout(new BorderLayout());
			preview.add(new JScrollPane(panel.getComponent()), BorderLayout.CENTER);
		}
	}

	private ISchemaRootPreview createPreviewPanel() {
		return new SchemaRootPreview(m_schemaProvider, m_previewNodeSelection, m_customizer, ColorFeature.GRAY_OPTIONALS, IconFeature.DATA_MASKING, IconFeature.RULE_CACHE_SCHEMA);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	protected MRUComboBox getJcbRootName() {
		// The field is assigned before setSelectedRoot runs, and that method calls back here, so
		// the nested call returns this combo box instead of creating another.
		if (m_jcbRootName == null) {
			m_jcbRootName = createRootComboBox();
			String root = getFirstRoot();
			setSelectedRoot(root);
		}
		return m_jcbRootName;
	}

	protected String getFirstRoot() {
		final ComboBoxModel model = m_jcbRootName.getModel();
		// A model with zero or one entry yields null, so nothing is selected; otherwise the
		// element at index 0 is used.
		if (model.getSize() <= 1) {
			return null;
		}
		return (String) model.getElementAt(0);
	}

	private MRUComboBox createRootComboBox() {
		final MRUBrowseComboBoxModel model = new MRUBrowseComboBoxModel(MRU_ROOTS_LIST_ID, getHistorySource(), MAX_ROOTS_SHOWN, SHOW_ALL_ITEM_NAME);
		// Clears every entry except the last one the model starts with, walking downward so
		// removals do not shift indices still to be visited; for example, a size of 4 removes
		// indices 2, 1 and 0.
		for (int i = model.getSize() - 2; i >= 0; i--) {
			model.removeElementAt(i);
		}

		populateRootsModel(model);

		final MRUBrowseComboBox jcbRootName = new MRUBrowseComboBox(model, new RootBrowser());
		jcbRootName.setEditable(false);
		// Registering this component as listener is what routes selection changes to
		// itemStateChanged.
		jcbRootName.addItemListener(this);
		jcbRootName.setRenderer(createRenderer());

		// Registration lets the tooltip set in applySelectedRoot be displayed.
		ToolTipManager.sharedInstance().registerComponent(jcbRootName);

		return jcbRootName;
	}

	protected ListCellRenderer createRenderer() {
		return new RootListCellRenderer(m_model.getSchema());
	}

	protected String getBrowserRootName() {
		return GHMessages.AbstractPreviewSchemaRootSelectable_roots;
	}

	protected String getBrowserTitle() {
		return GHMessages.AbstractPreviewSchemaRootSelectable_schemaBrowser;
	}

	protected String getBrowserDescription() {
		return GHMessages.AbstractPreviewSchemaRootSelectable_selectRootSchema;
	}

	public MRUHistorySource getHistorySource() {
		return m_historySource;
	}

	protected final RootsModel getRootsModel() {
		return m_model;
	}

	protected void populateRootsModel(final MRUComboBoxModel model) {
		final Collection<Root> roots = getRootsModel().getRoots();
		final Iterator<Root> it = roots.iterator();
		// Stops at whichever limit comes first: the cap or the number of roots, taken in the
		// collection's iteration order.
		for (int i = 0; i < MAX_ROOTS_SHOWN && i < roots.size(); i++) {
			model.addElement(it.next().getID());
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getJcbRootName().setEnabled(enabled);
	}

	@Override
	public boolean isRootSelected() {

		if (getSelectedRoot() != null) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void setSelectedRoot(String root) {
		final String selectedRoot = (String) getJcbRootName().getSelectedItem();
		// Reselecting the current item is applied directly instead of relying on a selection
		// change from the combo box.
		if (StringUtils.equals(selectedRoot, root)) {
			applySelectedRoot(root);
		} else if (root == null) {
			getJcbRootName().setSelectedItem(null);
			applySelectedRoot(root);
		} else if (X_isRootIDInModel(root)) {
			getJcbRootName().setSelectedItem(root);
		} else {
			// An unknown root is added as a new entry before it is selected.
			getJcbRootName().addItem(root);
			getJcbRootName().setSelectedItem(root);
		}
	}

	private boolean X_isRootIDInModel(String root) {
		boolean isPartOfModel = false;
		ComboBoxModel m = getJcbRootName().getModel();
		for (int i = 0; i < m.getSize(); i++) {
			// A linear scan using equals against each entry.
			if (m.getElementAt(i).equals(root)) {
				isPartOfModel = true;
				break;
			}
		}
		return isPartOfModel;
	}

	@Override
	public void forcePreferenceSelection() {
		// NoOp
	}

	@Override
	public String getSelectedRoot() {
		return (String) getJcbRootName().getSelectedItem();
	}

	/**
	 * No schema properties are kept: the getter returns null and the setter ignores its argument.
	 */
	@Override
	public SchemaProperties getSchemaProperties() {
		return null;
	}

	@Override
	public void setSchemaProperties(SchemaProperties schemaProperties) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED events are handled, so the DESELECTED event for the previous item does not
		// trigger a second rebuild.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String root = (String) e.getItem();
			if (root != null) {
				// The show-all entry counts as no root, which sets the no-roots tooltip.
				if (root.equals(SHOW_ALL_ITEM_NAME)) {
					root = null;
				}
			}

			applySelectedRoot(root);
		}
	}

	protected void applySelectedRoot(final String root) {
		String tooltipText = null;

		if (root == null) {
			// The tooltip text is only set when there is no root; otherwise the null value clears
			// it.
			tooltipText = SchemaUtils.getNoRootsDefinedToolTip(getRootsModel().getSchema());
		}

		getJcbRootName().setToolTipText(tooltipText);

		buildPreview(m_jpPreviewPanel);
	}

	private class RootBrowser implements ComboBrowser {

		@Override
		public Object getBrowserItem(final Object currentSelection, final Component parent) {
			final RootSelectionDialog dialog = new DefaultRootSelectionDialog(parent, getSelectedRoot(), getRootsModel(), getBrowserTitle(), getBrowserDescription(),
					getBrowserRootName());
			GeneralGUIUtils.centreOnScreen(dialog);
			dialog.setVisible(true);

			// On cancel the current selection is returned, so the combo box keeps it.
			if (!dialog.wasCancelled()) {
				return dialog.getSelectedRoot();
			}
			return getSelectedRoot();
		}
	}

}
