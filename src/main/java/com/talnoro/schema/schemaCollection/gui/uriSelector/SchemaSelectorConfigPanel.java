/*
 * Lets the user give a schema location in three ways: typing into a tag-aware text field, choosing
 * a file, or using an optional registry dialog. The panel tracks which of these produced the
 * current value in locationType. FILE keeps the value in location, while URL and UDDI keep it in
 * locationURI. Typing in the field or leaving it switches the type to URL, browsing switches it to
 * FILE, and a registry pick switches it to UDDI. saveState and restoreState store the value in a
 * Config as "uri" and "sourceType". Registry details are stored only for UDDI, and proxy settings
 * go in an optional "proxy" child. The constructor builds the UI, and buildUI creates urlTF, so
 * restoreState can be called only after construction.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.swing.ui.AbstractGHTextPaneValidator;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class SchemaSelectorConfigPanel extends JPanel implements GuideAccessibleContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * These type keys are passed to the extension's getSchemaSelectDialog. Any non-null type,
	 * together with an extension, turns on the registry button.
	 */
	public static final String  WSDL_RESOURCE = "wsdl"; //$NON-NLS-1$
	public static final String  WADL_RESOURCE = "wadl"; //$NON-NLS-1$
	public static final String SWAGGER_RESOURCE = "swagger"; //$NON-NLS-1$
	public static final String RAML_RESOURCE = "raml"; //$NON-NLS-1$
	public static final String CSDL_RESOURCE = "csdl"; //$NON-NLS-1$

	private final TagSupport tagSupport;
	private final List<String> defaultExtensions;
	private final ISchemaSelectorExtension schemaSelectorExtension;
	/**
	 * Built by the first registry browse and reused afterwards, so it keeps its state between
	 * openings.
	 */
	private AbstractRegistryDialog schemaDialog;

	private ScrollingTagAwareTextField urlTF;
	private JButton browseButton;
	private JButton registryButton;

	private final Component identityEditingComponent;
	private final String identityLabel;
	/**
	 * Decides which of location and locationURI holds the current value. It is null until
	 * restoreState or a user action sets it.
	 */
	protected LocationType locationType;
	protected String location;

	protected String locationURI;
	/**
	 * Replaced by the registry dialog's data after a pick. It is saved only while locationType is
	 * UDDI.
	 */
	private UddiData uddiData = new UddiData();

	private final String type;

	// when set, only a URL may be entered (no file or registry browsing)
	private final boolean forceURL;

	private final String schemaDisplayName;
	private final ProxyExtension.ProxySettingsPanel proxyPanel;

	public SchemaSelectorConfigPanel(TagSupport ts, List<String> defaultExtensions, ISchemaSelectorExtension schemaSelectorExtension, String identityLabel, Component identityEditingComponent, String type
			, String displayName, ProxyExtension.ProxySettingsPanel proxyPanel) {
		this(ts, defaultExtensions, schemaSelectorExtension, identityLabel, identityEditingComponent, type, false, displayName, proxyPanel);
	}

	public SchemaSelectorConfigPanel(TagSupport ts, List<String> defaultExtensions, ISchemaSelectorExtension schemaSelectorExtension, String identityLabel, Component identityEditingComponent, String type, boolean forceURL, ProxyExtension.ProxySettingsPanel proxyPanel) {
		// The display name is empty here, so the file filter description starts with a blank.
		this(ts, defaultExtensions, schemaSelectorExtension, identityLabel, identityEditingComponent, type, forceURL, "", proxyPanel); //$NON-NLS-1$
	}

	// Canonical constructor; the other constructors delegate to this one.
	public SchemaSelectorConfigPanel(TagSupport ts, List<String> defaultExtensions, ISchemaSelectorExtension schemaSelectorExtension, String identityLabel, Component identityEditingComponent, String type, boolean forceURL, String displayName, ProxyExtension.ProxySettingsPanel proxyPanel) {
		this.schemaSelectorExtension = schemaSelectorExtension;
		this.identityEditingComponent = identityEditingComponent;
		this.identityLabel = identityLabel;
		this.tagSupport = ts;
		this.defaultExtensions = defaultExtensions;
		this.type = type;
		this.forceURL = forceURL;
		this.schemaDisplayName = displayName;
		this.proxyPanel = proxyPanel;
		buildUI();
	}

	public void saveState(Config config) {
		// location is set by restoreState, a file browse or the URL-to-FILE change below. Text the
		// user types goes into locationURI instead.
		if (locationType == LocationType.FILE) {
			config.set("uri", location); //$NON-NLS-1$
		} else {
			// URL text that TaggedFilePathUtils recognises as a file path is saved as FILE unless
			// it contains "%%". This changes the field itself, so the type stays FILE after
			// saving.
			if(locationType == LocationType.URL && locationURI != null &&
					!locationURI.contains("%%") && TaggedFilePathUtils.isFilePath(urlTF.getTagDataStore(), locationURI)){
				// convert locationtype to a File location.
				locationType = LocationType.FILE;
				location = locationURI;
			}
			config.set("uri", locationURI); //$NON-NLS-1$
		}

		// Written after any URL-to-FILE change, so "sourceType" always matches how "uri" was
		// chosen.
		config.set("sourceType", locationType); //$NON-NLS-1$

		saveRegistry(config);

		if(proxyPanel != null){
			ProxyExtension.ProxyDefinition proxyDefinition = proxyPanel.getSettings();

			// The "proxy" child is written only when a proxy is in use. restoreState then finds no
			// child and leaves the proxy panel as it is.
			if(proxyDefinition.isUseProxy()){
				Config proxyCfg = config.createNew("proxy");
				proxyDefinition.saveState(proxyCfg);

				config.addChild(proxyCfg);
			}
		}
	}

	/**
	 * Depends on locationType, so it has to run after restoreState has read "sourceType".
	 */
	protected void restoreRegistry(Config config){
		if (locationType == LocationType.UDDI) {
			uddiData.restore(config);
		}
	}

	public void restoreState(Config config) {
		if (config != null) {
			// A config with no "sourceType" is treated as FILE.
			locationType = config.getEnum(LocationType.class, "sourceType", LocationType.FILE); //$NON-NLS-1$

			if (locationType == LocationType.FILE) {
				location = config.getString("uri"); //$NON-NLS-1$
				urlTF.setText(location);
			} else {
				locationURI = config.getString("uri"); //$NON-NLS-1$
				urlTF.setText(locationURI);
			}

			// Must come after locationType is set, or UDDI fields would not be loaded.
			restoreRegistry(config);

			if(proxyPanel != null){
				Config proxyCfg = config.getChild("proxy");

				if(proxyCfg != null){
					// If the registry returns null, the proxy panel keeps its current settings.
					ProxyExtension.ProxyDefinition proxyDefinition = ProxyExtensionRegistry.restore(proxyCfg);

					if(proxyDefinition != null){
						proxyPanel.setSettings(proxyDefinition);
					}
				}
			}
		}
	}

	protected void saveRegistry(Config config){
		if (locationType == LocationType.UDDI) {
			uddiData.save(config);
		}
	}

	private void buildUI() {

		// In TableLayout, -2 means preferred size, -1 means fill the remaining space, and 5.0 is a
		// fixed gap. The columns are label, field (which stretches), browse button and registry
		// button. The rows are banner, location, identity and proxy.
		setLayout(new TableLayout(
				new double[][] {
						{-2.0, 5.0, -1.0, 5.0, -2.0, 5.0, -2.0},
						{-2.0, 5.0, -2.0, 5.0, -2.0, 5.0, -2.0}
		}));


		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();

		// forceURL takes priority. After that, the headline depends on whether registry support is
		// on.
		b.text(forceURL ? GHMessages.SchemaSelectorConfigPanel_headlineOnlyURL : 
			(isRegistrySupported() ? GHMessages.SchemaSelectorConfigPanel_headlineWithRegistry : GHMessages.SchemaSelectorConfigPanel_headline));
		add(b.build(), "0,0,6,0");

		add(new JLabel(forceURL ? GHMessages.SchemaSelectorConfigPanel_url : GHMessages.SchemaSelectorConfigPanel_location), "0,2");
		add(getURLTF(), "2,2");

		if(! forceURL){
			if(isRegistrySupported()){
				add(buildBrowseBT(), "4,2");
				add(buildRegistryBT(), "6,2");
			}else{
				// With no registry button, the browse button spans both button columns.
				add(buildBrowseBT(), "4,2,6,2");
			}
		}

		add(new JLabel(identityLabel), "0,4");
		add(identityEditingComponent, "2,4,6,4");
		if (proxyPanel != null){
			add(proxyPanel, "0,6,6,6");
		}
	}

	private boolean isRegistrySupported() {
		// Registry support needs both an extension and a type. With either one null, the registry
		// button and its headline are left out.
		if ( schemaSelectorExtension != null && type != null) {
			return true;
		}
		return false;
	}

	private JButton buildBrowseBT() {
		browseButton = new JButton(GHMessages.SchemaSelectorConfigPanel_browse);
		browseButton.setMnemonic(GHMessages.SchemaSelectorConfigPanel_browse_mnemonic.charAt(0));
		browseButton.addActionListener(e -> openURIBrowser());
		return browseButton;
	}


	private JButton buildRegistryBT(){
		registryButton = new JButton(GHMessages.SchemaSelectorConfigPanel_registry);

		registryButton.setMnemonic(GHMessages.SchemaSelectorConfigPanel_registry_mnemonic.charAt(0));
		registryButton.addActionListener(e -> showRegistryBrowser());

		return registryButton;
	}


	private void openURIBrowser() {
		GHFileChooser fileChooser = createFileChooser(getFilePath());

		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// The chosen file is stored as a project path through the tag data store, and the type
			// becomes FILE.
			String output = TaggedFilePathUtils.asProjectPath(tagSupport.getTagDataStore(), fileChooser.getSelectedFile());
			urlTF.setText(output);
			locationType = LocationType.FILE;
			location = output;
		}
	}

	/**
	 * Finds the chooser's starting file. Empty text, or a path that does not exist, falls back to
	 * StaticSchemaProvider.getRelativeURI(). Tags are replaced first, and if a tag is not found
	 * the raw text is used. For example, the text "missing.wsdl" with no such file starts the
	 * chooser at the fallback path.
	 */
	private File getFilePath() {
		String input = urlTF.getText().trim();

		if (input.length() == 0) {
			return new File(StaticSchemaProvider.getRelativeURI());
		}

		File filePath = null;
		try {
			TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tagSupport.getTagDataStore());
			filePath = new File(String.valueOf(replacer.processTaggedString(input)));
		} catch (TagNotFoundException e) {
			filePath = new File(input);
		}

		if (!filePath.exists()) {
			filePath = new File(StaticSchemaProvider.getRelativeURI());
		}
		return filePath;
	}

	private GHFileChooser createFileChooser(File filePath) {
		FileFilter fileFilter = new FileFilter() {

			@Override
			public String getDescription() {
				// For example, a display name "WSDL" and extensions [wsdl, xml] give the
				// description "WSDL [wsdl, xml]".
				return MessageFormat.format("{0} {1}", schemaDisplayName, defaultExtensions.toString()); //$NON-NLS-1$
			}

			@Override
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				// Only the file name is lower-cased, so extensions must be lower case to match.
				// "Svc.WSDL" matches "wsdl", but an extension given as "WSDL" never matches
				// anything.
				return defaultExtensions.stream().anyMatch(f.getName().toLowerCase()::endsWith);
			}
		};

		GHFileChooser fileChooser = new GHFileChooser(null, null, true, true);
		fileChooser.setFileFilter(fileFilter);

		// For a file, the chooser opens in its parent directory, and the file is pre-selected only
		// if it passes the filter.
		if (filePath.isDirectory()) {
			fileChooser.setCurrentDirectory(filePath);
		} else {
			fileChooser.setCurrentDirectory(filePath.getParentFile());
			if (fileChooser.accept(filePath)) {
				fileChooser.setSelectedFile(filePath);
			}
		}

		return fileChooser;
	}

	private void showRegistryBrowser(){

		// With no extension, the registry button does nothing.
		if(schemaSelectorExtension == null){
			return;
		}

		if(schemaDialog == null){
			schemaDialog = schemaSelectorExtension.getSchemaSelectDialog(this, type);
		}

		GeneralGUIUtils.centreOnScreen(schemaDialog);
		schemaDialog.setVisible(true);

		// Read after setVisible returns. A null result means nothing was picked, and the location,
		// type and uddiData stay unchanged.
		String schemaURI = schemaDialog.getResourceURL();

		if(schemaURI != null){
			locationURI = schemaURI;
			urlTF.setText(locationURI);
			locationType = LocationType.UDDI;
			uddiData = schemaDialog.getUddiData();
		}
	}

	public ScrollingTagAwareTextField getURLTF() {
		if (urlTF == null) {
			urlTF = tagSupport.createTagAwareTextField();
			// The preferred width is set to 15 times the field's preferred height.
			urlTF.setPreferredSize(new Dimension(urlTF.getPreferredSize().height * 15, urlTF.getPreferredSize().height));
		}

		if (forceURL) {
			// When only a URL is allowed, the text must parse as a java.net.URL. For example,
			// "example" has no protocol and fails, with the exception text shown in the validation
			// message.
			urlTF.getTextComponent().addValidator(new AbstractGHTextPaneValidator() {
				@Override
				protected boolean validateText(final String text) {
					try {
						new URL(text);
						return true;
					} catch (MalformedURLException e) {
						setValidationText(MessageFormat.format(GHMessages.SchemaSelectorConfigPanel_MalformedUrl, e.getLocalizedMessage()));
						return false;
					}
				}
			});
		}

		// Any key release switches the type to URL, even if the text came from a browse, so
		// editing a chosen file path changes its type. saveState may then turn it back into FILE.
		urlTF.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				locationURI = urlTF.getText().trim();
				locationType = LocationType.URL;
			}
		});

		// Leaving the field also switches the type to URL. This means browsing and then moving
		// focus away stores the text in locationURI.
		urlTF.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// locationURI is used to store the location.
				locationURI = urlTF.getText().trim();
				locationType = LocationType.URL;
			}
		});
		return urlTF;
	}

	@Override
	public void registerGuideAccessibles(final RegistrationContext context) {
		// browseButton and registryButton are still null when they were not built, because of
		// forceURL or missing registry support. They are registered as they are.
		context.register("location", new GuideAccessible(urlTF)); //$NON-NLS-1$
		context.register("browseLocation", new GuideAccessible(browseButton)); //$NON-NLS-1$
		context.register("registryLocation", new GuideAccessible(registryButton)); //$NON-NLS-1$
	}
}
