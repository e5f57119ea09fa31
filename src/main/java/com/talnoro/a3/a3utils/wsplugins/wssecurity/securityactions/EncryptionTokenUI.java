/*
 * Supplies the list entry and the editor for the encrypt-body action, whose config EncryptionToken
 * later reads to build the runtime action. The editor combines a name field, a public-key
 * selector, an algorithm chooser, an actor panel and a list of message parts to encrypt. That list
 * is built from the preceding actions, leaving out body signatures. saveState gathers the widget
 * values into an EncryptionTokenModel and writes it into a new SimpleXMLConfig. restoreState
 * restores a model from a config and pushes each part back into its widget.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.KeySelectionPanel;
import com.talnoro.a3.a3utils.security.KeyType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.functionN.Lists;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.wsSecurity.SecurityUtils;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class EncryptionTokenUI implements WSSecurityActionUI {

    @Override
	public WSSecurityActionEditor createEditor(TagDataStore dataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects) {
        return new BodyEncryptionTokenEditor( dataStore, contextInfo, precedingObjects );
    }

    @Override
	public String getActivatorID() {
        return "com.talnoro.a3";
    }

    public String getDisplayDescription() {
        return GHMessages.BodyEncryptionTokenUI_editInfoEncryptSoapMsg;
    }

    public String getDisplayName() {
        return GHMessages.BodyEncryptionTokenUI_encryptBody;
    }

    @Override
	public String getDialogTitle() {
        return GHMessages.EncryptionTokenUI_encryptDialogTitle;
    }


    @Override
	public String getIconPath() {
        return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/encryptBody.png";
    }

    /**
     * State passes only through Config here: saveState and restoreState build the
     * EncryptionTokenModel directly, with no getModel or setModel step between them.
     */
    private class BodyEncryptionTokenEditor extends JPanel implements WSSecurityActionEditor {

        /** Reference to the tag data store */
        private final TagDataStore m_tagDataStore;

        /** Text field for the name of the encryption token */
        private JTextField m_name;

        /** Key and certificate select panel */
        private KeySelectionPanel m_keyStore;

        /** Algorithm selector */
        private AlgorithmSelectionPanel m_algorithm;

        /** The parts to be encrypted */
        private MessagePartsPanel m_encryptionParts;

        /** Defines the type of actor */
        private ActorPanel m_actorPanel;

        private final ObservableMap m_contextInfo;


		private final List<WSSecurityActionObject> m_precedingObjects;

        /**
         * Create a new editor for a body encryption token UI
         */
        public BodyEncryptionTokenEditor(final TagDataStore tagDataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects) {
            m_tagDataStore = tagDataStore;
            m_contextInfo = contextInfo;
            // Must be set before X_buildPanel runs, because the message-parts list is built from
            // these preceding objects.
            m_precedingObjects = precedingObjects;

            X_buildPanel();
        }

        @Override
		public JComponent getEditor() {
            return this;
        }

        @Override
		public ProblemsModel validateEditor() {
            return null;
        }

        @Override
		public Config saveState() {
            // The current name text is passed in as the model's name, so the saved config carries
            // what the user typed.
            EncryptionTokenModel model = new EncryptionTokenModel( m_name.getText() );
            model.setMessageParts( m_encryptionParts.getModel() );
            model.setKeySelection( m_keyStore.getModel() );
            model.setAlgorithm(m_algorithm.getAlgorithm());
            model.setActor( m_actorPanel.getModel() );
            SimpleXMLConfig config = new SimpleXMLConfig();
            model.saveState( config );

            return config;
        }

       @Override
	public void restoreState(Config config) {
            // Seeded with the display name as the default before the config is restored over it.
            EncryptionTokenModel model = new EncryptionTokenModel( getDisplayName() );
            model.restoreState(config);
            this.m_name.setText( model.getName() );
            this.m_actorPanel.setModel( model.getActor() );
            // The algorithm is restored by its name string, the same form saveState stored through
            // setAlgorithm.
            this.m_algorithm.setAlgorithm(model.getAlgorithm());

            this.m_encryptionParts.setModel( model.getMessageParts() );
            this.m_keyStore.setModel( model.getKeySelection() );
            m_name.selectAll();
        }

        private void X_buildPanel() {
            // Three columns: column 0 holds the stacked name, key, algorithm and actor panels at
            // rows 0, 2, 4 and 6, column 1 is a 5-pixel gap, and column 2 fills the remaining
            // width for the parts list.
            this.setLayout( new TableLayout( new double[][] {
                            { TableLayout.PREFERRED, 5, TableLayout.FILL },
                            { TableLayout.PREFERRED, 5,
                      TableLayout.PREFERRED, 5,
                      TableLayout.PREFERRED, 5,
                      TableLayout.PREFERRED,
                      TableLayout.FILL } } ) );
            this.setBorder( BorderFactory.createEmptyBorder( 5,5,5,5 ) );

            //
            // Add Components
            // Create Name Panel
            double[][] nSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } };
            JPanel namePanel = new JPanel( new TableLayout( nSizes ) );
            m_name = new JTextField( getDisplayName() );
            namePanel.add( new JLabel( GHMessages.BodyEncryptionTokenUI_transformName ), "0,0" );
            namePanel.add( m_name, "2,0" );

            // Make the list of parts to be encrypted
            m_encryptionParts = new MessagePartsPanel(Lists.filter(m_precedingObjects, new Function<WSSecurityActionObject, Boolean>() {
				@Override
				public Boolean apply(WSSecurityActionObject in) {
					return !"signBody".equals(in.getType());
				}
			}), m_contextInfo, GHMessages.SignaturePanel_partToEncrypt);

            // Make the certificate panel
            double[][] tSizes = { { TableLayout.FILL }, { TableLayout.FILL } };
            JPanel tiden = new JPanel( new TableLayout( tSizes ) );
            Border idB1 = BorderFactory.createTitledBorder( GHMessages.BodyEncryptionTokenUI_certInfo );
            Border idB2 = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
            tiden.setBorder( BorderFactory.createCompoundBorder( idB1, idB2 ) );
            // Public keys are offered because encrypting uses the recipient's public key.
            m_keyStore = new KeySelectionPanel( (AuthenticationManager) m_contextInfo.get( "authenticationManager" ), KeyType.Public, true, true );
            tiden.add( m_keyStore, "0,0" );

            // Make the algorithm selector
            m_algorithm = AlgorithmSelectionPanel.createWithTitledBorder(GHMessages.BodyEncryptionTokenUI_algorithm, 5,
                    SecurityUtils.Usage.Encrypt);

            // Make the actor panel
            double[][] aSizes = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
            JPanel actorPanel = new JPanel( new TableLayout( aSizes ) );
            Border aB1 = BorderFactory.createTitledBorder( GHMessages.BodyEncryptionTokenUI_actorInfo );
            Border aB2 = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
            actorPanel.setBorder( BorderFactory.createCompoundBorder( aB1, aB2 ) );
            m_actorPanel = new ActorPanel( m_tagDataStore );

            // "2,2,2,7" spans column 2 from row 2 to the last filling row, so the parts list sits
            // beside the key, algorithm and actor panels and grows with the dialog.
            add( m_encryptionParts.getComponent(), "2,2,2,7" );
            add( namePanel, "0,0" );
            add( tiden, "0,2" );
            add( m_algorithm, "0,4" );
            add( m_actorPanel.getComponent(), "0,6" );
        }
    }
}
