/*
 * Describes the Encrypt Body security action to the editor and builds its Swing editing panel.
 * createEditor returns a new inner editor that lays out a name field, certificate selection,
 * algorithm choice and actor settings. saveState writes these under the keys that
 * BodyEncryptionToken.getAction reads, and restoreState fills the fields back from such a Config.
 * The must-understand checkbox is enabled according to whether an actor is entered.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ContextInfo;
import com.talnoro.wsSecurity.SecurityUtils;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BodyEncryptionTokenUI implements WSSecurityActionUI {

	public String getActivatorID() {
		return "com.talnoro.a3";
	}

	public String getDisplayDescription() {
		return "Edit the information used to encrypt the Body " + 
		" of the SOAP Message.";
	}

	public String getDisplayName() {
		return "Encrypt Body";
	}

	public String getIconPath() {
		return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/encryptBody.png";
	}
	
	/**
	 * Each call builds a fresh editor; the preceding actions list is not passed on.
	 */
	public WSSecurityActionEditor createEditor(TagDataStore dataStore,  ContextInfo contextInfo, List<WSSecurityActionObject> precedingObjects) {
	    return new BodyEncryptionTokenEditor(dataStore, contextInfo);
	}

	/**
	 * Serves as its own editor component, so getEditor returns the panel itself.
	 */
	private class BodyEncryptionTokenEditor extends JPanel  implements WSSecurityActionEditor {
	
		private final TagDataStore m_tagDataStore;
		private JTextField m_name;
		private KeySelectionPanel m_keyStore; 
		private ScrollingTagAwareTextField m_actor;
	    private JCheckBox m_mustUnderstand;

	    private AlgorithmSelectionPanel m_algorithm;
		
		private final ContextInfo m_contextInfo; 
		
		public BodyEncryptionTokenEditor(TagDataStore tagDataStore, ContextInfo contextInfo) {
		  m_tagDataStore = tagDataStore;
		  m_contextInfo = contextInfo;
		  X_buildPanel();
		}
		
		public JComponent getEditor() {
			return this;
		}

		public ProblemsModel validateEditor() {
			return null;
		}
        
		public Config saveState() {
			Config config = new SimpleXMLConfig();
			
			config.set("name", m_name.getText());
			
			config.set("keyStore", m_keyStore.getKeyStore());
			config.set("certificateAlias", m_keyStore.getAlias());
			// Certificate store, alias and key identifier type all come from the one
			// KeySelectionPanel.
			config.set("keyIdentifierType", m_keyStore.getType());
			
			// The actor is stored trimmed, the same text the document listener tests when enabling
			// the checkbox.
			config.set("actor", m_actor.getText().trim());
			config.set("mustUnderstand", m_mustUnderstand.isSelected());
			
			config.set("algorithm", m_algorithm.getAlgorithm());
			
			return config;
		}

		public void restoreState(Config config) {
			// Defaults match a new editor: the display name, no key store or alias, the first key
			// identifier type and an empty actor.
			m_name.setText(config.getString("name", getDisplayName()));
			
			m_keyStore.setKeyStore(config.getString("keyStore", null));
			m_keyStore.setAlias(config.getString("certificateAlias", null));
			m_keyStore.setType(config.getInt("keyIdentifierType", SecurityUtils.KEY_IDENTIFIER_TYPE_VALUES[0]));
			
			m_actor.setText(config.getString("actor", ""));
			// The check state is restored before enabling, and a disabled box keeps its check,
			// which saveState still writes.
			m_mustUnderstand.setSelected(config.getBoolean("mustUnderstand", false));
			m_mustUnderstand.setEnabled(m_actor.getText().length() > 0);
			
			m_algorithm.setAlgorithm(config.getString("algorithm"));
			
			// Selecting the whole name lets the first keystroke replace it.
			m_name.selectAll();
		}
		
		private void X_buildPanel() {
			// TableLayout sizes -1 and -2 mean fill and preferred. Here one filling column holds
			// four preferred rows at indexes 0, 2, 4 and 6, with 5-pixel gaps between them.
			setLayout(new TableLayout(new double[][]{{-1}, {-2, 5, -2, 5 , -2, 5, -2, 5}}));
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5 ,5));
			
	        double[][] nSizes = {{-2, 5, -1}, {-2}}; 
	        JPanel namePanel = new JPanel(new TableLayout(nSizes));
	        
	        m_name = new JTextField(getDisplayName());
	        namePanel.add(new JLabel("Transformation Name: "), "0,0");
	        namePanel.add(m_name, "2,0");
	        	        
	        double[][] tSizes = {{-1}, {-1}}; 
	        JPanel tiden = new JPanel(new TableLayout(tSizes));

	        Border idB1 = BorderFactory.createTitledBorder(" Certificate Information ");
	        Border idB2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	        tiden.setBorder(BorderFactory.createCompoundBorder(idB1, idB2));
	        
	        // The key selector needs the AuthenticationManager stored in the context under
	        // "authenticationManager".
	        m_keyStore = new KeySelectionPanel(
	                (AuthenticationManager)m_contextInfo.getAttribute("authenticationManager"),
	                KeySelectionPanel.KeyType.Public, true);
			tiden.add(m_keyStore, "0,0");
			
			m_algorithm = AlgorithmSelectionPanel.createWithTitledBorder(" Algorithm ", 5, SecurityUtils.Usage.Encrypt);

	        double[][] aSizes = {{-2, 5, -1}, {-2, 5, -2}};
	        JPanel actorPanel = new JPanel(new TableLayout(aSizes));
	        
	        Border aB1 = BorderFactory.createTitledBorder(" Actor Information ");
	        Border aB2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	        actorPanel.setBorder(BorderFactory.createCompoundBorder(aB1, aB2));
	        
	        m_actor = new ScrollingTagAwareTextField(m_tagDataStore);
	        // Every document change, including removals, re-evaluates whether the trimmed actor is
	        // non-empty.
	        m_actor.getDocument().addDocumentListener(new DocumentListener() {
	        	public void changedUpdate(DocumentEvent evt) {
	        		X_updateMU();
	        	}
	            public void insertUpdate(DocumentEvent evt) {
	            	X_updateMU();
	            }
	            public void removeUpdate(DocumentEvent evt) {
	            	X_updateMU();
	            }
	            
	            private void X_updateMU() {
	            	m_mustUnderstand.setEnabled(m_actor.getText().trim().length() > 0);
	            }
	        });
	        // The listener above uses this field, which is assigned only here, so no actor text
	        // may change before this line. The box starts disabled because the actor starts empty.
	        m_mustUnderstand = new JCheckBox("Must understand?", false);
	        m_mustUnderstand.setEnabled(false);
	        
	        actorPanel.add(new JLabel("Actor: "), "0,0");
	        actorPanel.add(m_actor, "2,0");
	        // The checkbox spans columns 0 to 2 on row 2, below the actor label and field.
	        actorPanel.add(m_mustUnderstand, "0,2,2,2");
			
			add(namePanel, "0,0");
			add(tiden, "0,2");
			add(m_algorithm, "0,4");
			add(actorPanel, "0,6");
		}
	}
}
