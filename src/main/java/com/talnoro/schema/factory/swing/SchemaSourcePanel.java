/*
 * Shows a schema source location in a read-only tag-aware text field, with a button that opens a
 * SchemaSelector dialog to change it. The location text and its LocationType are stored in a
 * Config named SCHEMA_SOURCE_CONFIG under the keys "uri" and "sourceType". m_schemaSelectorConfig
 * is the state shared by saveState, restoreState and the dialog, and it carries whatever the
 * selector saves as well. When the dialog's OK is pressed, the selector's saved state is read back
 * into the field and the type. Every text change fires a SCHEMA_SOURCE pane event, and the field
 * may display a rendered form while getLocation still returns the raw location.
 */
package com.talnoro.schema.factory.swing;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.A3GUIPaneEvent;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.schemaCollection.gui.uriSelector.OKButtonListener;
import com.talnoro.schema.schemaCollection.gui.uriSelector.SchemaSelector;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.DropTargetTextEvent;
import com.talnoro.tags.gui.components.DropTargetTextListener;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SchemaSourcePanel extends A3GUIPane implements DropTargetTextListener {

	/**
	 * Event id fired from the text field's setText on every location change, including restores
	 * and dialog OK.
	 */
	public static final int SCHEMA_SOURCE = 79;
	private JButton m_selectButton;
	private ScrollingTagAwareTextField m_URITF;
	protected final JPanel m_component = new JPanel();
	protected final JLabel m_locationLabel = new JLabel(GHMessages.SchemaSourcePanel_currentLocation);
	private LocationType m_type = LocationType.FILE;
	private MRUHistorySource m_mruSource;
	/**
	 * Holds the selector's state between dialog openings; saveState writes it out and restoreState
	 * refills it from the pane's Config.
	 */
	private final Config m_schemaSelectorConfig = new SimpleXMLConfig();
	private final String m_identityLabel;
	private final Component m_identityEditingComponent;
	private final ProxyExtension.ProxySettingsPanel m_proxyPanel;
	private final SchemaSourceLocationRenderer m_renderer;
	private Collection<String> m_extensions;
	private final String m_schemaDisplayName;
	public static final String SCHEMA_SOURCE_CONFIG = "schemaSourceConfig";

	public SchemaSourcePanel(final TagSupport tagSupport, final MRUHistorySource mruSource,
			final String identityLabel, final Component identityComponent, final SchemaSourceLocationRenderer renderer,
			final Collection<String> extensions, final String schemaDisplayName, final ProxyExtension.ProxySettingsPanel proxyPanel) {

		super(tagSupport);
		m_identityLabel = identityLabel;
		m_identityEditingComponent = identityComponent;
		// A null renderer becomes an identity renderer, so locations are shown unchanged when none
		// is supplied.
		m_renderer = renderer != null ? renderer : new SchemaSourceLocationRenderer() {
			@Override
			public String getRenderString(String location) {
				// return location unaltered
				return location;
			}};
		// A null collection becomes an empty set, so openURIBrowser can copy the extensions
		// without a null check.
		m_extensions = extensions == null ? Collections.<String> emptySet() : extensions;
		m_schemaDisplayName = schemaDisplayName;
		m_proxyPanel = proxyPanel;

		setMruSource(mruSource);

		setupPanel();
	}

	/**
	 * Returns the unrendered location even when the field displays a rendered form, because the
	 * field's getText override returns actualText in that case.
	 */
	public String getLocation() {
		return getURITF().getText();
	}

	public void setLocation(String location) {
		getURITF().setText(location);
	}

	protected String getIdentityLabel() {
		return m_identityLabel;
	}

	protected Component getIdentityEditingComponent() {
		return m_identityEditingComponent;
	}

	protected ProxyExtension.ProxySettingsPanel getProxyPanel() {
		return m_proxyPanel;
	}

	/**
	 * Left empty on purpose: changes are reported through SCHEMA_SOURCE events fired from the
	 * field, not through factory listeners.
	 */
	@Override
	public void setListeners(ListenerFactory listenFactory) {
		// We handle our own
	}

	/**
	 * Only the field and the button are switched; the label and the container panel keep their
	 * state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		getURITF().setEnabled(enabled);
		getSelectButton().setEnabled(enabled);
	}

	/**
	 * One row of five columns: label, 5-pixel gap, a FILL column that stretches the field, 5-pixel
	 * gap, then the button. The "col, row" constraints use columns 0, 2 and 4.
	 */
	protected void setupPanel() {
		final double rectCol = TableLayout.PREFERRED;
		final double arbitCol = TableLayout.FILL;
		final double borderCol = 5.0;

		final double rectRow = TableLayout.PREFERRED;
		double[][] size = new double[][] { { rectCol, borderCol, arbitCol, borderCol, rectCol }, { rectRow } };
		m_component.setLayout(new TableLayout(size));

		m_component.add(m_locationLabel, "0, 0");
		m_component.add(getURITF(), "2, 0");
		m_component.add(getSelectButton(), "4, 0");
	}

	@Override
	public void saveState(Config config) {
		// The selector state is copied first, so the name and the current uri/type written next
		// overwrite any stale values in the copy.
		m_schemaSelectorConfig.copyTo(config);
		config.setName(SCHEMA_SOURCE_CONFIG);
		saveUriAndType(config);
	}

	private void saveUriAndType(final Config config) {
		config.set("uri", getURITF().getText());
		config.set("sourceType", getType());
	}

	@Override
	public void restoreState(Config config) {
		// Uri and type are applied before the whole config is copied into the selector state.
		// Setting the text also fires a SCHEMA_SOURCE event.
		restoreUriAndType(config);
		config.copyTo(m_schemaSelectorConfig);
	}

	private void restoreUriAndType(final Config config) {
		// A missing sourceType falls back to FILE.
		setType(config.getEnum(LocationType.class, "sourceType", LocationType.FILE));
		getURITF().setText(config.getString("uri"));
	}

	/**
	 * Only ever switches the type to FILE; text that is not recognised as a file path leaves the
	 * current type as it was.
	 */
	private void checkType(String text) {
		if (TaggedFilePathUtils.isFilePath(getTagDataStore(), text)) {
			setType(LocationType.FILE);
		}
	}

	@Override
	public void targetTextDropped(DropTargetTextEvent event) {
		// Text dropped on the field may be a file path, so the type is re-checked against it.
		checkType(event.getText());
	}

	public void onChanged(MapChangeListener.Change change) {
	}

	@Override
	public void getMessage(Message message) {
		// do nothing

	}

	@Override
	public void setMessage(Message message) {
		// do nothing

	}

	@Override
	protected JComponent getEditorComponent() {
		return m_component;
	}

	/**
	 * Created lazily on first use and reused afterwards. The mnemonic is the first character of
	 * the localized string.
	 */
	protected JButton getSelectButton() {
		if (m_selectButton == null) {
			m_selectButton = new JButton(GHMessages.SchemaSourcePanel_change);
			m_selectButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					openURIBrowser();
				}
			});
			m_selectButton.setMnemonic(GHMessages.SchemaSourcePanel_change_mnemonic.charAt(0));
			m_selectButton.setToolTipText(GHMessages.SchemaSourcePanel_bringDialogToSelect);
			GuideAccessibles.setGuideAccessible(m_selectButton, "select", new GuideAccessible(m_selectButton));
		}
		return m_selectButton;
	}

	/**
	 * Created lazily once. The anonymous subclass keeps the raw location next to the rendered text
	 * it displays.
	 */
	protected ScrollingTagAwareTextField getURITF() {
		if (m_URITF == null) {
			m_URITF = new ScrollingTagAwareTextField(getTagSupport().getTagDataStore()) {

				private static final long serialVersionUID = 1L;

				// actualText holds the raw location whenever the renderer changed it; changedText
				// tells getText to return it instead of the displayed text.
				private String actualText = "";

				private boolean changedText = false;

				@Override
				public void setText(String t) {
					// Tooltips on the field and the label show the raw location. A null or empty
					// value clears them.
					String actual = t;
					if (actual != null && !actual.equals("")) {
						getTextComponent().setToolTipText(actual);
						m_locationLabel.setToolTipText(actual);
					} else {
						getTextComponent().setToolTipText(null);
						m_locationLabel.setToolTipText(null);
					}

					boolean isTextChanged = false;
					// Example: if the renderer turns "dir/a.xsd" into "a.xsd", the field shows
					// "a.xsd" and getText still returns "dir/a.xsd". If the renderer returns the
					// same string, both flags reset and getText returns the displayed text.
					if (m_renderer != null && actual != null) {
						String renderedLoc = m_renderer.getRenderString(actual);
						if (!actual.equals(renderedLoc)) {
							isTextChanged = true;
							changedText = true;
							actualText = actual;
							actual = renderedLoc;
						}
					}
					if (!isTextChanged) {
						changedText = false;
						actualText = "";
					}

					super.setText(actual);
					// Fired after every call, even when the text has not changed.
					SchemaSourcePanel.this.fireEvent(new A3GUIPaneEvent(this, SCHEMA_SOURCE, false));
				}

				@Override
				public String getText() {
					return changedText ? actualText : super.getText();
				}
			};
			// Not editable, so the location only changes through the dialog, setLocation,
			// restoreState or a text drop.
			m_URITF.setEditable(false);
			m_URITF.setToolTipText(GHMessages.SchemaSourcePanel_changeSchemaLocation);
			m_URITF.getTextComponent().addDropTargetTextListener(this);
			GuideAccessibles.setGuideAccessible(m_URITF, "uri", new GuideAccessible(m_URITF));
		}

		return m_URITF;
	}

	private void openURIBrowser() {
		// Writes the current uri and type into the selector state before the selector is built, so
		// the dialog opens at the current location.
		saveUriAndType(m_schemaSelectorConfig);

		final List<String> exts = new ArrayList<String>();
		// The extensions are copied into a new ArrayList, so the selector always receives a List
		// whatever Collection type was passed in.
		exts.addAll(m_extensions);
		final SchemaSelector selector = createSchemaSelector(m_schemaSelectorConfig, exts);

		selector.addListener(new OKButtonListener() {

			@Override
			public void okButtonPressed() {
				// On OK the state is cleared, seeded with the current uri and type, then
				// overwritten by the selector. Keys the selector does not save keep their current
				// values when they are read back.
				m_schemaSelectorConfig.clear();
				saveUriAndType(m_schemaSelectorConfig);
				selector.saveState(m_schemaSelectorConfig);
				restoreUriAndType(m_schemaSelectorConfig);
			}
		});
		GeneralGUIUtils.centreOnScreen(selector);
		selector.setVisible(true);
	}

	/**
	 * Overridable hook so subclasses can supply a different selector built from the same state and
	 * extensions.
	 */
	protected SchemaSelector createSchemaSelector(Config schemaSelectorConfig, List<String> exts) {
		return new SchemaSelector(m_component, schemaSelectorConfig, getTagSupport(), exts, getMruSource(),
				m_identityLabel, m_identityEditingComponent, m_schemaDisplayName, m_proxyPanel);
	}

	public LocationType getType() {
		return m_type;
	}

	private void setType(LocationType type) {
		this.m_type = type;
	}

	protected MRUHistorySource getMruSource() {
		return m_mruSource;
	}

	private void setMruSource(final MRUHistorySource mruSource) {
		this.m_mruSource = mruSource;
	}

	public static Config createSchemaSourceConfig(final String location) {
		// Passing a null opt makes the three-argument overload create a new SimpleXMLConfig.
		return createSchemaSourceConfig(location, null);
	}

	public static Config createSchemaSourceConfig(final String location, final Config opt) {
		try {
			new URL(location);
			return createSchemaSourceConfig(location, LocationType.URL, opt);
		} catch (MalformedURLException e) {
			return createSchemaSourceConfig(location, LocationType.FILE, opt);
		}
	}

	public static Config createSchemaSourceConfig(final String location, final LocationType type, final Config opt) {
		// When opt is given it is modified in place and returned; its name and the uri/sourceType
		// keys are overwritten.
		final Config config = opt != null ? opt : new SimpleXMLConfig();

		config.setName(SCHEMA_SOURCE_CONFIG);
		config.set("uri", location);
		config.set("sourceType", type);

		return config;
	}

}
