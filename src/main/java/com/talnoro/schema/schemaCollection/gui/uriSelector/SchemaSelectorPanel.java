/*
 * Base class for schema-URI panels. It holds the chosen URI, tag support, MRU history source and
 * default extensions for subclasses. Subclasses supply a panel name and their own save and restore
 * against a Config, and may override the identity hook. The constructor stores its arguments
 * through private setters, and a null extension list becomes empty.
 */
package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base class for panels used to select a schema URI.
 */
public abstract class SchemaSelectorPanel extends JPanel {

	/**
	 * Starts empty rather than null, but setSchemaURI can still store null.
	 */
	private String m_schemaURI = "";
	private TagSupport m_support;
	private MRUHistorySource m_mruSource;
	private List<String> m_defaultExtensions;

	/**
	 * Package-private, so only subclasses in this package can call it.
	 */
	SchemaSelectorPanel(TagSupport support, List<String> defaultExtensions, MRUHistorySource mruSource) {
		setDefaultExtensions(defaultExtensions);
		setMruSource(mruSource);
		setSupport(support);
	}


	/**
	 * Sets up the identity component.
	 */
	protected void setupIdentityComponent() {
		// Does nothing by default; subclasses may override
	}

	public abstract String getPanelName();


	public void setSchemaURI(String schemaURI) {
		// Assigns only when the value differs. A null argument is accepted and stored.
		if (getSchemaURI() == null || !getSchemaURI().equals(schemaURI)) {
			m_schemaURI = schemaURI;
		}
	}

	public String getSchemaURI() {
		return m_schemaURI;
	}

	protected TagSupport getSupport() {
		return m_support;
	}

	private void setSupport(TagSupport support) {
		m_support = support;
	}

	public abstract void restoreState(Config config);

	public abstract void saveState(Config config);

	protected MRUHistorySource getMruSource() {
		return m_mruSource;
	}

	private void setMruSource(MRUHistorySource mruSource) {
		m_mruSource = mruSource;
	}


	/**
	 * @return the defaultExtensions
	 */
	protected List<String> getDefaultExtensions() {
		return m_defaultExtensions;
	}

	private void setDefaultExtensions(List<String> defaultExtensions) {

		// Replacing null means getDefaultExtensions never returns null.
		if(defaultExtensions == null){
			defaultExtensions = new ArrayList<>();
		}

		m_defaultExtensions = defaultExtensions;
	}

}
