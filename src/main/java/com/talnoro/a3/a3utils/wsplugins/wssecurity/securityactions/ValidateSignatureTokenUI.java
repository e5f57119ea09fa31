/*
 * Provides the Swing editor for a validate-signature action, along with the display strings and
 * icon path shown for it. createEditor builds a SignatureTokenEditor. That editor lays out a name
 * field, a key source panel listing the names of preceding user-token and SAML-assertion actions,
 * a key selection panel and an actor panel. getModel reads the panels into a new model, and
 * saveState writes that model to a fresh SimpleXMLConfig. restoreState goes the other way through
 * setModel. A listener on the key source panel keeps the key selection panel's enabled state in
 * step with the chosen source.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.security.KeySelectionPanel;
import com.talnoro.a3.a3utils.security.KeyType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.SignatureKeySourceType;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class ValidateSignatureTokenUI implements WSSecurityActionUI
{

    public WSSecurityActionEditor createEditor( final TagDataStore tagDataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects )
    {
        // Of precedingObjects, only the names of user-token and SAML-assertion actions are passed
        // on to the key source panel.
        return new SignatureTokenEditor(tagDataStore,contextInfo, precedingObjects);
    }

    private class SignatureTokenEditor extends JPanel implements WSSecurityActionEditor
    {
        private final TagDataStore m_tagDataStore;

        private JTextField m_name;

        private KeySelectionPanel m_keyStore;

        private ActorPanel m_actorPanel;

        /**
         * contextInfo is read once, in buildPanel, for the "authenticationManager" entry.
         */
        private final ObservableMap m_contextInfo;

		private SignatureKeySourcePanel m_signatureKeySourcePanel;

		@Override
        public JComponent getEditor()
        {
            return this;
        }

        @Override
        public ProblemsModel validateEditor()
        {
            return null;
        }

        public SignatureTokenEditor(TagDataStore tagDataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects)
        {
            m_tagDataStore = tagDataStore;
            m_contextInfo = contextInfo;
            // Every panel field is null until buildPanel runs, so it must finish before getModel
            // or setModel is called.
            buildPanel(precedingObjects);
        }

        /**
         * Keeps input order and duplicates, and matches the type exactly. For example, actions of
         * types user, samlAssertion and user named A, B and C give [A, C] for "user". An object
         * whose type is null never matches.
         */
        private List<String> getNamesOfType(Iterable<WSSecurityActionObject> objects, String type)
		{
        	List<String> ret = new ArrayList<String>();
        	for(WSSecurityActionObject object : objects)
        	{
        		if(type.equals(object.getType()))
        		{
        			ret.add(object.getName());
        		}
        	}
			return ret;
		}

        public Config saveState()
        {
            Config config = new SimpleXMLConfig();
            getModel().saveState(config);
            return config;
        }

        /**
         * Each call builds a new model from the current widget contents; the name text is taken as
         * typed, even when empty.
         */
        public ValidateSignatureTokenModel getModel()
        {
            ValidateSignatureTokenModel model = new ValidateSignatureTokenModel();

            model.setName(m_name.getText());

            model.setKeySelection(m_keyStore.getModel());
            model.setActor(m_actorPanel.getModel());

            model.setSignatureKeySource(m_signatureKeySourcePanel.getModel());

            return model;
        }

        public void restoreState( Config config )
        {
            // The model is created with this UI's display name, and then restoreState reads the
            // Config into it.
            ValidateSignatureTokenModel model = new ValidateSignatureTokenModel(ValidateSignatureTokenUI.this.getDisplayName());
            model.restoreState(config);
            setModel(model);
        }

        public void setModel( ValidateSignatureTokenModel model )
        {
            m_name.setText(model.getName());
            m_keyStore.setModel(model.getKeySelection());
            m_actorPanel.setModel(model.getActor());
            m_signatureKeySourcePanel.setModel(model.getSignatureKeySource());

            // The key selection panel's enabled state is set from the restored source type
            // directly, without waiting for a radio-button click.
            setKeyStoreEnabled(model.getSignatureKeySource().getType());

            // The name text is selected so that typing replaces it.
            m_name.selectAll();
        }

        private void buildPanel(List<WSSecurityActionObject> precedingObjects)
        {
        	// The user-token names are passed first and the SAML-assertion names second, both
        	// gathered from the preceding actions.
        	m_signatureKeySourcePanel = SignatureKeySourcePanel.createWithTitledBorder(getNamesOfType(precedingObjects, WSSecurityActionExtensionRegistry.USER_TOKEN_TYPE), getNamesOfType(precedingObjects, WSSecurityActionExtensionRegistry.SAML_ASSERTION_TYPE), GHMessages.ValidateSignatureTokenUI_signKeySource,5);

            // name panel
            double[][] nSizes =   {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                                 {TableLayout.PREFERRED,}};
            JPanel namePanel = new JPanel(new TableLayout(nSizes));

            // The field shows the display name until restoreState or setModel overwrites it.
            m_name = new JTextField(getDisplayName());
            namePanel.add( new JLabel(GHMessages.ValidateSignatureTokenUI_transforName), "0,0");
            namePanel.add( m_name, "2,0");

            double[][] tSizes =   {{TableLayout.FILL},
                                   {TableLayout.FILL, 5, TableLayout.PREFERRED}};

            JPanel tiden = new JPanel(new TableLayout(tSizes));

            Border idB1 = BorderFactory.createTitledBorder(GHMessages.ValidateSignatureTokenUI_certInfo);
            Border idB2 = BorderFactory.createEmptyBorder(5,5,5,5);
            tiden.setBorder(BorderFactory.createCompoundBorder(idB1, idB2) );

            // The AuthenticationManager is looked up under the key "authenticationManager" and
            // cast.
            m_keyStore = new KeySelectionPanel( (AuthenticationManager) m_contextInfo.get("authenticationManager"), KeyType.Public, false, false);
            tiden.add(m_keyStore, "0,0");

            m_signatureKeySourcePanel.addListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The event source is cast to JRadioButton, and only the newly selected button
					// triggers an update, so one change is handled once.
					if( ((JRadioButton)e.getSource()).isSelected() )
					{
						setKeyStoreEnabled(m_signatureKeySourcePanel.getType());
					}
				}
			});
            // Syncs the key selection panel with the initial source type before any state is
            // restored.
            setKeyStoreEnabled(m_signatureKeySourcePanel.getType());

            m_actorPanel = new ActorPanel(m_tagDataStore);

            // built the actual panel
            setLayout(new TableLayout( new double[][]{ {TableLayout.FILL, 5, TableLayout.PREFERRED},
                                                       {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5  }}));
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // Rows 0, 2, 4 and 8 hold content; row 6 and the odd-numbered spacer rows stay empty.
            add(namePanel, "0,0,2,0");
            add(m_signatureKeySourcePanel, "0,2");
            add(tiden, "0,4");
            add(m_actorPanel.getComponent(), "0,8");
        }

        private void setKeyStoreEnabled(SignatureKeySourceType type)
        {
        	// KEYSTORE enables key selection. USERNAME and SYMMETRIC_KEY disable it. SAML enables
        	// it but turns off type selection, matching getAction, which uses the keystore and
        	// alias for SAML but sets a fixed key identifier type.
        	switch (type)
            {
                case KEYSTORE:
                	m_keyStore.setEnabled(true);
                	break;
                case USERNAME:
                	m_keyStore.setEnabled(false);
                	break;
                case SAML:
                	m_keyStore.setEnabled(true);
                	m_keyStore.setTypeEnabled(false);
                	break;
                case SYMMETRIC_KEY:
                	m_keyStore.setEnabled(false);
                	break;
            }
        }
    }

    public String getActivatorID()
    {
        return "com.talnoro.a3";
    }

    public String getDisplayDescription()
    {
        return GHMessages.ValidateSignatureTokenUI_editInfoSignSoapMsg;
    }

    public String getDisplayName()
    {
        return GHMessages.ValidateSignatureTokenUI_signature;
    }

    public String getDialogTitle()
    {
        return GHMessages.ValidateSignatureTokenUI_dialogTitle;
    }

    public String getIconPath()
    {
        // A resource path relative to the classpath root, not a file system path.
        return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/signatureToken.png";
    }
}
