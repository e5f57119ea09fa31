/*
 * Swing editor for a SOAP node processor configuration, made of one SOAP settings panel followed
 * by one part per registered web-service plugin editor. The constructor builds the panel, creates
 * an editor per registered WS ID, and only then attaches listeners, so every later combo selection
 * or text edit notifies the single change listener. setConfiguration copies the soap.message
 * extension's state into the fields and hands each other extension to the editor with the matching
 * ID. getConfiguration rebuilds the held configuration's extensions from the current field values
 * and editors. Part index 0 is always the SOAP panel, and index n maps to editor n-1.
 */
package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorEditor;
import com.talnoro.a3.a3utils.wsplugins.WSEditorProperties;
import com.talnoro.a3.a3utils.wsplugins.WSPluginManager;
import com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.soap.SOAPConstants;
import com.talnoro.a3.soap.ui.SOAPVersionComboBox;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SOAPNodeProcessorEditor implements INodeProcessorEditor{
	private INodeProcessorConfiguration m_configuration;
	private final TagDataStore m_tagDataStore;
	/**
	 * List order fixes which editor appears at part indices 1 to n.
	 */
	private final List<EditorPair> m_editors = new ArrayList<EditorPair>();
	private final ObservableMap m_contextInfo;

	private final SOAPVersionComboBox m_jcbSoapVersions = new SOAPVersionComboBox();
	private final JTextField m_jtfNamespaceURI = new JTextField();
	private final JTextField m_jtfNamespacePrefix = new JTextField();
	private final JPanel m_jpSoap = new JPanel();
	/**
	 * Holds one listener only; setChangeListener replaces any earlier one.
	 */
	private ChangeListener m_changeListener = null;

	public SOAPNodeProcessorEditor(TagDataStore dataStore, ObservableMap contextInfo){
		m_tagDataStore = dataStore;
		m_contextInfo = contextInfo;

		// The panel is built before addListeners runs, so applying the preferred SOAP version here
		// fires no change event.
		X_buildSOAPPanel();

		List<String> registeredWSIDs = WSPluginManager.getInstance().getRegisteredWSIDs();
		for (String wsID : registeredWSIDs){
			WSPropertiesEditor editor = WSPluginManager.getInstance().createEditorInstance(wsID, new WSEditorProperties(m_tagDataStore, m_contextInfo));
			m_editors.add(new EditorPair(wsID, editor));
		}

		addListeners();
	}

	private void addListeners() {
		m_jcbSoapVersions.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Deselection events are ignored, so switching versions notifies once rather than
				// twice.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fireChangeEvent();
				}
			}
		});

		DocumentListener listener = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				fireChangeEvent();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				fireChangeEvent();
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				fireChangeEvent();
			}
		};
		m_jtfNamespaceURI.getDocument().addDocumentListener(listener);
		m_jtfNamespacePrefix.getDocument().addDocumentListener(listener);
	}

	private void X_buildSOAPPanel(){

		// The preferred version is only a starting value; setConfiguration overwrites it when a
		// soap.message extension is present.
		String soapVersion = PreferenceManager.getInstance().getValue("soapVersion");
		m_jcbSoapVersions.setSelectedItem(soapVersion);

		// set up panel layout
		double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}};
		m_jpSoap.setLayout(new TableLayout(size));

		// set up the panel
		m_jpSoap.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		m_jpSoap.add(new JLabel(GHMessages.SOAPNodeProcessorEditor_sopaVersion), "0,0");
		m_jpSoap.add(m_jcbSoapVersions, "2,0");

		m_jpSoap.add(new JLabel(GHMessages.SOAPNodeProcessorEditor_namespace), "0,2");
		m_jpSoap.add(m_jtfNamespaceURI, "2,2");

		m_jpSoap.add(new JLabel(GHMessages.SOAPNodeProcessorEditor_envNamespacePrefix), "0,4");
		m_jpSoap.add(m_jtfNamespacePrefix, "2,4");
	}

	@Override
	public JComponent getComponentPart(int partIndex) {
		if ( partIndex == 0 ) {
			return m_jpSoap;
		}
		else {
			// An index above the editor count throws from the list lookup.
			return m_editors.get(partIndex-1).getEditor();
		}
	}

	@Override
	public String getComponentPartName(int partIndex) {
		if ( partIndex == 0 ) {
			return "SOAP";
		}
		else {
			return m_editors.get(partIndex-1).getEditor().getDisplayName();
		}
	}

	@Override
	public String getComponentPartDescription(int partIndex) {
		if ( partIndex == 0 ) {
			return SOAPConstants.SOAP_UI_DESCRIPTION;
		}
		else {
			return m_editors.get(partIndex-1).getEditor().getDisplayDescription();
		}
	}

	@Override
	public int getComponentParts() {
		// One extra part for the SOAP panel ahead of the plugin editors.
		return m_editors.size() + 1;
	}

	@Override
	public INodeProcessorConfiguration getConfiguration() {
		// If setConfiguration was never called this returns null and builds nothing.
		if (m_configuration != null){
			for (String extensionID : m_configuration.getExtensionIds()){
				NodeProcessorExtension extension = m_configuration.getExtension(extensionID);
				m_configuration.removeNodeProcessorExtension(extension);
			}

			// A fresh soap.message extension is filled from the current field values; if the
			// manager returns null, the rebuilt configuration has no soap.message extension at
			// all.
			NodeProcessorExtension versionExtension = NodeProcessorManager.getInstance().createNodeFormatterExtensionInstance("soap.message");
			if (versionExtension != null){
				versionExtension.saveState().set("soapVersion", (String) m_jcbSoapVersions.getSelectedItem());
				versionExtension.saveState().set("namespaceURI", m_jtfNamespaceURI.getText());
				versionExtension.saveState().set("namespacePrefix", m_jtfNamespacePrefix.getText());
				m_configuration.addNodeProcessorExtension(versionExtension);
			}

			for (EditorPair editorPair : m_editors){
				// Plugin extensions are added after the soap.message one, in editor-list order.
				m_configuration.addNodeProcessorExtension(editorPair.getEditor().getNodeExtension());
			}
		}

		return m_configuration;
	}

	@Override
	public void setConfiguration(INodeProcessorConfiguration configuration) {
		m_configuration = configuration;

		List<String> extensions = configuration.getExtensionIds();
		for (String extensionID : extensions){
			NodeProcessorExtension ext = configuration.getExtension(extensionID);
			// A null extension for a listed ID is replaced by a newly created default instance.
			if (ext == null){
				// recreate the extension when the persisted config does not hold one for this ID
				ext = NodeProcessorManager.getInstance().createNodeFormatterExtensionInstance(extensionID);
			}
			// The SOAP fields are set once per soap.message extension, whether or not plugin
			// editors exist.
			if ("soap.message".equals(extensionID)){
				// Missing keys fall back to these defaults: the SOAP 1.1 envelope namespace
				// for the version, and empty text for the namespace URI and prefix.
				m_jcbSoapVersions.setSelectedItem(ext.saveState().getString("soapVersion", "http://schemas.xmlsoap.org/soap/envelope/"));
				m_jtfNamespaceURI.setText(ext.saveState().getString("namespaceURI", ""));
				m_jtfNamespacePrefix.setText(ext.saveState().getString("namespacePrefix", ""));
			} else {
				for (EditorPair editorPair : m_editors){
					if (editorPair.getWsID().equals(extensionID)){
						editorPair.getEditor().setNodeExtension(ext);
					}
				}
			}
		}
	}

	private void fireChangeEvent(){
		if (m_changeListener != null){
			m_changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
		// The same listener goes to every plugin editor, so changes from all parts arrive through
		// one listener.
		m_changeListener = listener;
		for (EditorPair pair : m_editors){
			pair.getEditor().setChangeListener(listener);
		}
	}

	/**
	 * Keeps each editor with its WS ID so setConfiguration can route an extension to the matching
	 * editor.
	 */
	private static class EditorPair{
		private final String m_wsID;
		private final WSPropertiesEditor m_editor;
		public EditorPair(String wsID, WSPropertiesEditor editor) {
			m_wsID = wsID;
			m_editor = editor;
		}
		public String getWsID() {
			return m_wsID;
		}
		public WSPropertiesEditor getEditor() {
			return m_editor;
		}
	}

}
