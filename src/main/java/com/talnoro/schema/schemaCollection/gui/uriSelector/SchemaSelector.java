/*
 * Shows a modal dialog that holds a single SchemaSelectorConfigPanel for picking a schema
 * location. Every constructor chains to the last one, which stores its arguments, builds and adds
 * the panel, centres the dialog, loads the panel's state from the given Config and then packs.
 * Callers register OKButtonListeners, and these run when OK is pressed, before the superclass
 * handles OK. saveState passes the panel's current choice back into a Config. The dialog and its
 * panel must be used on the same thread as any Swing component.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * A generic schema selector dialog for choosing the location of a schema resource.
 */
public class SchemaSelector extends GHGenericDialog {

	/**
	 * Read once, when the class is loaded, and used as the dialog title by every constructor.
	 */
	private static final String TITLE_STRING = GHMessages.SchemaSelector_selectLocation;

	/**
	 * Listeners are notified in the order they were added. A listener added twice is called twice,
	 * and removeListener removes one occurrence.
	 */
	private final List<OKButtonListener> m_listeners;

	private final TagSupport m_tagSupport;

	/**
	 * Stays null until getSelectorPanel first creates it. After that the same panel is always
	 * returned.
	 */
	private SchemaSelectorConfigPanel m_selPane;

	private List<String> m_defaultExtensions;
	private final String m_schemaDisplayName;
	private final ISchemaSelectorExtension m_schemaSelectorExtension;
	private final String m_identityLabel;
	private final Component m_identityEditingComponent;
	private final ProxyExtension.ProxySettingsPanel m_proxyPanel;

	public SchemaSelector(Component parent, Config config, TagSupport ts, List<String> defaultExtensions
			, String identityLabel, Component identityEditingComponent, ProxyExtension.ProxySettingsPanel proxyPanel) {
		this(parent, config, ts, defaultExtensions, null, identityLabel, identityEditingComponent, proxyPanel);
	}

	public SchemaSelector(Component parent, Config config, TagSupport ts, List<String> defaultExtensions, MRUHistorySource mruSource
			, String identityLabel, Component identityEditingComponent, ProxyExtension.ProxySettingsPanel proxyPanel) {
		// Passes no selector extension and an empty display name. With no extension, the panel
		// shows no registry button, because its isRegistrySupported needs a non-null extension.
		this(parent, config, ts, defaultExtensions, mruSource, null, identityLabel, identityEditingComponent, "", proxyPanel); //$NON-NLS-1$
	}

	public SchemaSelector(Component parent, Config config, TagSupport ts, List<String> defaultExtensions, MRUHistorySource mruSource
			, String identityLabel, Component identityEditingComponent, String displayName, ProxyExtension.ProxySettingsPanel proxyPanel) {
		this(parent, config, ts, defaultExtensions, mruSource, null, identityLabel, identityEditingComponent, displayName, proxyPanel);
	}

	public SchemaSelector(Component parent, Config config, TagSupport ts, List<String> defaultExtensions, MRUHistorySource mruSource, ISchemaSelectorExtension schemaSelectorExtension
			, String identityLabel, Component identityEditingComponent, String displayName, ProxyExtension.ProxySettingsPanel proxyPanel) {
		super(GeneralGUIUtils.getWindowForParent(parent), TITLE_STRING, 0, true);

		m_listeners = new ArrayList<>();


		// These fields must be set before setupComponent runs, because setupSelectorPanel reads
		// them to build the panel.
		m_schemaSelectorExtension = schemaSelectorExtension;
		m_identityLabel = identityLabel;
		m_identityEditingComponent = identityEditingComponent;
		setDefaultExtensions(defaultExtensions);
		m_schemaDisplayName = displayName;
		m_tagSupport = ts;
		m_proxyPanel = proxyPanel;

		// The panel is added before restoreState fills its text field, and pack runs last, so the
		// window is sized from the restored content.
		setupComponent();

		restoreState(config);
		pack();
	}

	/**
	 * Writes the panel's "uri" and "sourceType" to the config, along with registry fields and a
	 * "proxy" child when these apply.
	 */
	public void saveState(Config config) {
		getSelectorPanel().saveState(config);
	}

	private void restoreState(Config config) {
		getSelectorPanel().restoreState(config);
	}

	private void setupComponent() {
		SchemaSelectorConfigPanel panel = getSelectorPanel();
		panel.setSize(panel.getPreferredSize());
		getContentPane().add(panel);

		GeneralGUIUtils.centreOnScreen(this);
	}

	private SchemaSelectorConfigPanel getSelectorPanel() {
		if (m_selPane == null) {
			m_selPane = setupSelectorPanel();
		}

		return m_selPane;
	}

	private SchemaSelectorConfigPanel setupSelectorPanel() {
		// The type is always WSDL_RESOURCE. Together with a non-null extension, this enables the
		// registry button.
		m_selPane = new SchemaSelectorConfigPanel(m_tagSupport, getDefaultExtensions(), m_schemaSelectorExtension, m_identityLabel, m_identityEditingComponent, SchemaSelectorConfigPanel.WSDL_RESOURCE, m_schemaDisplayName, m_proxyPanel);
		return m_selPane;
	}

	@Override
	protected void onOK() {
		// tell our listeners that the OK was pressed
		fireOKPressed();
		// Listeners run first. If one throws, super.onOK is never reached.
		super.onOK();
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	/**
	 * @return the defaultExtensions
	 */
	private List<String> getDefaultExtensions() {
		return m_defaultExtensions;
	}

	private void setDefaultExtensions(List<String> defaultExtensions) {
		m_defaultExtensions = defaultExtensions;
	}

	private void fireOKPressed() {
		// Iterates the live ArrayList, so a listener that adds or removes listeners during this
		// loop causes a ConcurrentModificationException.
		for (OKButtonListener l : m_listeners) {
			l.okButtonPressed();
		}
	}

	public void addListener(OKButtonListener l) {
		m_listeners.add(l);
	}

	public void removeListener(OKButtonListener l) {
		m_listeners.remove(l);
	}
}
