/*
 * Supplies the list entry and the editor for the decrypt action. The editor shows a name field, a
 * private-key selection panel and an actor panel. getModel copies the current widget values into a
 * DecryptionTokenModel, and saveState writes that model into a new SimpleXMLConfig. restoreState
 * reads a model back from a config and pushes it into the widgets through setModel. Every widget
 * is created in X_buildPanel, so the constructor must run it before any model or state call.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.KeySelectionPanel;
import com.talnoro.a3.a3utils.security.KeyType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class DecryptionTokenUI implements WSSecurityActionUI {

	@Override
	public WSSecurityActionEditor createEditor(TagDataStore dataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects) {
		return new DecryptionTokenEditor(dataStore, contextInfo, precedingObjects);
	}

	@Override
	public String getActivatorID() {
		return "com.talnoro.a3";
	}

	public String getDisplayDescription() {
		return GHMessages.BodyDecryptionTokenUI_editInfoDecryptSoapMsg;
	}

	public String getDisplayName() {
		return GHMessages.BodyDecryptionTokenUI_decrypt;
	}

	@Override
	public String getDialogTitle() {
		return GHMessages.DecryptionTokenUI_dialogTitle;
	}

	@Override
	public String getIconPath() {
		return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/encryptBody.png";
	}

	private class DecryptionTokenEditor extends JPanel implements WSSecurityActionEditor {

		/** Reference to the tag data store */
		private final TagDataStore m_tagDataStore;

		/** Text field for the name of the decryption token */
		private JTextField m_name;

		/** Key and certificate select panel */
		private KeySelectionPanel m_keyStore;

		/** Defines the type of actor */
		private ActorPanel m_actorPanel;

		private final ObservableMap m_contextInfo;

		/**
		 * Create a new editor for a decryption token UI
		 */
		public DecryptionTokenEditor(final TagDataStore tagDataStore, final ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects) {
			m_tagDataStore = tagDataStore;
			m_contextInfo = contextInfo;

			// m_name, m_keyStore and m_actorPanel are assigned only inside X_buildPanel, so this
			// call must come before getModel, setModel, saveState or restoreState can run without
			// a NullPointerException.
			X_buildPanel();
		}

		public JComponent getEditor() {
			return this;
		}

		public ProblemsModel validateEditor() {
			return null;
		}

		public DecryptionTokenModel getModel() {
			// A fresh model is built on every call, so the caller never shares state with the
			// widgets; later edits do not change a model already returned.
			DecryptionTokenModel model = new DecryptionTokenModel();

			model.setName(m_name.getText());
			model.setActor(m_actorPanel.getModel());
			model.setKeySelection(m_keyStore.getModel());

			return model;
		}

		public void setModel(DecryptionTokenModel model) {
			m_name.setText(model.getName());
			m_actorPanel.setModel(model.getActor());
			m_keyStore.setModel(model.getKeySelection());
			// Selecting the restored name leaves it highlighted, so typing replaces it at once.
			m_name.selectAll();
		}

		public Config saveState() {
			Config config = new SimpleXMLConfig();
			getModel().saveState(config);

			return config;
		}

		public void restoreState(Config config) {
			// The model starts out named with the display name, and the saved config is then
			// restored over that default.
			DecryptionTokenModel model = new DecryptionTokenModel(getDisplayName());

			model.restoreState(config);
			setModel(model);
		}

		/**
		 * Initialise and construct the GUI
		 */
		private void X_buildPanel() {
			// One filling column. Rows 0, 2 and 4 hold the name, key and actor panels, rows 1, 3
			// and 5 are 5-pixel gaps, and the last FILL row takes any spare height so the panels
			// stay at the top.
			this.setLayout(new TableLayout(new double[][] {
					{ TableLayout.FILL },
					{ TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, 5,
						TableLayout.PREFERRED, TableLayout.FILL } }));
			this.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

			//
			// Add Components
			// Create Name Panel
			double[][] nSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } };
			JPanel namePanel = new JPanel( new TableLayout( nSizes ) );
			m_name = new JTextField( getDisplayName() );
			namePanel.add( new JLabel( GHMessages.BodyDecryptionTokenUI_transformName ), "0,0" );
			namePanel.add( m_name, "2,0" );

			// Make the certificate panel
			double[][] tSizes = { { TableLayout.FILL }, { TableLayout.FILL } };
			JPanel tiden = new JPanel( new TableLayout( tSizes ) );
			Border idB1 = BorderFactory.createTitledBorder( GHMessages.BodyDecryptionTokenUI_certInfo );
			Border idB2 = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
			tiden.setBorder( BorderFactory.createCompoundBorder( idB1, idB2 ) );
			// The AuthenticationManager is read from the context map under
			// "authenticationManager". A value of another type there fails this cast with a
			// ClassCastException. The panel asks for private keys, which is the kind of key
			// decryption uses.
			m_keyStore = new KeySelectionPanel( (AuthenticationManager) m_contextInfo.get("authenticationManager"), KeyType.Private, false, false );
			tiden.add( m_keyStore, "0,0" );

			// Make the actor panel
			m_actorPanel = new ActorPanel( m_tagDataStore );

			// TableLayout constraints are "column,row", matching the rows laid out above.
			add(namePanel, "0,0");
			add(tiden, "0,2");
			add(m_actorPanel.getComponent(), "0,4");
		}

	}
}
