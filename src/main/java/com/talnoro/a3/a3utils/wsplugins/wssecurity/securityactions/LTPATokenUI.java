/*
 * Supplies the list entry and the editor for the LTPA action. The editor shows a name field and a
 * combo box listing only identities of type LTPA, taken from the AuthenticationManager in the
 * context map. The combo's model maps the chosen IdentityResource back to its id and stores that
 * id in the editor's selectedResource field. saveState writes that id under the key LTPAToken
 * reads. restoreState resolves a saved id to its resource and selects it, which sets
 * selectedResource again.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityType;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ListDataListener;

public class LTPATokenUI implements WSSecurityActionUI {

	public String getDisplayName(){
		return GHMessages.LTPATokenUI_displayName;
	}

	public String getDialogTitle(){
		return GHMessages.LTPATokenUI_title;
	}

	public String getIconPath(){
		return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/ibm_16.png";
	}

	public String getActivatorID() {
		return "com.talnoro.a3";
	}

	public String getDisplayDescription(){
		return GHMessages.LTPATokenUI_displayDescription;
	}

	public WSSecurityActionEditor createEditor( TagDataStore dataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingActions) {
		// Only the AuthenticationManager is taken from the context; the preceding actions do not
		// reach this editor.
		return new LtpaTokenEditor( dataStore, (AuthenticationManager) contextInfo.get("authenticationManager"));

	}

	private class LtpaTokenEditor extends JPanel implements WSSecurityActionEditor {

		/** Text field for the name of the LTPA token */
		private JTextField m_name;

		private JComboBox identity;

		private final AuthenticationManager authenticationManager;

		private String selectedResource;

		public LtpaTokenEditor(final TagDataStore tagDataStore, AuthenticationManager authenticationManager) {
			// Assigned before X_buildPanel, because the combo model built there reads
			// authenticationManager in its constructor.
			this.authenticationManager = authenticationManager;
			X_buildPanel();
		}

		private void X_buildPanel() {
			this.setLayout( new BorderLayout() );
			this.setBorder( BorderFactory.createEmptyBorder( 5,5,5,5 ) );

			//
			// Add Components
			// Create Name Panel
			double[][] nSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } };
			JPanel namePanel = new JPanel( new TableLayout( nSizes ) );
			m_name = new JTextField( getDisplayName() );
			namePanel.add( new JLabel( GHMessages.LTPATokenUI_transformName ), "0,0" );
			namePanel.add( m_name, "2,0" );

			// Make the identity source panel
			double[][] iSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, {
					TableLayout.PREFERRED, 5,
					TableLayout.PREFERRED, 5,
					TableLayout.PREFERRED, 5,
					TableLayout.PREFERRED } };
			JPanel iden = new JPanel( new TableLayout( iSizes ) );
			Border idB1 = BorderFactory.createTitledBorder( GHMessages.LTPATokenUI_source );
			Border idB2 = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
			iden.setBorder( BorderFactory.createCompoundBorder( idB1, idB2 ) );
			iden.add( new JLabel( GHMessages.LTPATokenUI_identity ), "0,0" );
			iden.add( identity = new JComboBox(), "2,0" );
			identity.setModel(new LTPAIdentityModel());
			add(namePanel, BorderLayout.NORTH);
			add(iden, BorderLayout.CENTER);
		}

		public JComponent getEditor() {
			return this;
		}

        public void restoreState(Config config) {
            // A config with no "name" falls back to the display name.
            m_name.setText(config.getString("name", getDisplayName()));
            // Selecting the resolved resource goes through LTPAIdentityModel.setSelectedItem,
            // which is what refills selectedResource for a later saveState.
            identity.setSelectedItem(authenticationManager.getIdentity(config.getString("resourceId")));
        }

        public Config saveState() {
            Config config = new SimpleXMLConfig();

            config.set("name", this.m_name.getText() );
            // selectedResource is only set through the combo model, so if nothing was ever
            // selected it is still null when saved here.
            config.set( LTPAToken.IDENTITY_RESOURCE_ID, selectedResource );
            return config;
        }

		public ProblemsModel validateEditor() {
			return null;
		}

        /** Combo box model listing the LTPA identities, tracking the id of the selected one */
        private class LTPAIdentityModel implements ComboBoxModel{

        	/**
        	 * Field initialisers run before this body, so both lists exist when filled. Each LTPA
        	 * identity adds its id and resource at the same index, and setSelectedItem relies on
        	 * that pairing.
        	 */
        	private LTPAIdentityModel() {
        		Iterator<String> it = authenticationManager.getIdentityIds();
        		while (it.hasNext()) {
        			String id = it.next();
        			IdentityResource resource = authenticationManager.getIdentity(id);
        			if (resource.getType() == IdentityType.LTPA) {
        				ids.add(id);
        				resources.add(resource);
        			}
        		}
        	}
        	final List<IdentityResource> resources = new ArrayList<IdentityResource>();
        	final List<String> ids = new ArrayList<String>();

			IdentityResource selection;

			public int getSize() {

				return resources.size();
			}

			public Object getElementAt(int index) {
				return resources.get( index );
			}

			/**
			 * Listeners are not kept. The lists are fixed once built, so there is never a content
			 * change to report.
			 */
			public void addListDataListener(ListDataListener l) {
			}

			public void removeListDataListener(
					ListDataListener l) {
			}

			/**
			 * The item is cast to IdentityResource, and its index is found in resources to pick
			 * the id at the same index. For example, with ids [a, b] and resources [Ra, Rb],
			 * selecting Rb gives index 1 and selectedResource "b". A null item clears the shown
			 * selection but leaves selectedResource at its last id.
			 */
			public void setSelectedItem(Object anItem) {
				selection = (IdentityResource)anItem;
				if (anItem != null) {
					int i = resources.indexOf(selection);
					if (i>=0 && i<ids.size()) {
						selectedResource = ids.get(i);
					}
				}
			}

			public Object getSelectedItem() {
				return selection;
			}

        }
	}



}
