/*
 * Gives the binary-token action its display texts, icon path and editor. The editor shows a name
 * field, a KeySelectionPanel restricted to public keys and an ActorPanel, and it converts between
 * them and a BinaryTokenModel. saveState writes a model built from the widgets into a new
 * SimpleXMLConfig. restoreState creates a model labelled with the display name, restores the
 * Config into it and loads it into the widgets.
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

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class BinaryTokenUI implements WSSecurityActionUI {

    @Override
    public WSSecurityActionEditor createEditor(final TagDataStore dataStore, final ObservableMap contextInfo, final List<WSSecurityActionObject> precedingObjects) {
        return new BinaryTokenEditor(dataStore, contextInfo);
    }

    @Override
    public String getActivatorID() {
        return "com.talnoro.a3";
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.BinaryTokenUI_editInfoToSoapHeader;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.BinaryTokenUI_binToken;
    }

    @Override
    public String getDialogTitle() {
        return GHMessages.BinaryTokenUI_dialogTitle;
    }

    @Override
    public String getIconPath() {
        return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/certificate.png";
    }

    /**
     * An inner class, so it can read the enclosing BinaryTokenUI's display name for defaults.
     */
    private class BinaryTokenEditor extends JPanel implements WSSecurityActionEditor {
        
        private final TagDataStore m_tagDataStore;
        
        private JTextField m_name;
        private KeySelectionPanel m_keyStore;
        private ActorPanel m_actorPanel;
        private final ObservableMap m_contextInfo;
        
        public BinaryTokenEditor(TagDataStore tagDataStore, ObservableMap contextInfo) {
            m_tagDataStore = tagDataStore;
            m_contextInfo = contextInfo;
            X_buildPanel();
        }

        @Override
        public JComponent getEditor() {
            return this;
        }

        @Override
        public ProblemsModel validateEditor() {
            // Performs no validation and returns null rather than a problems model.
            return null;
        }
        
        public BinaryTokenModel getModel() {
            // A fresh model of type BinaryToken. The name is taken exactly as typed, while
            // ActorPanel trims the actor text.
            BinaryTokenModel model = new BinaryTokenModel();
            model.setName(m_name.getText());
            model.setActor(m_actorPanel.getModel());
            model.setKeySelection(m_keyStore.getModel());
            return model;
        }
        
        public void setModel(BinaryTokenModel model) {
            m_name.setText(model.getName());
            m_actorPanel.setModel(model.getActor());
            m_keyStore.setModel(model.getKeySelection());
            // Selecting the name lets the user overwrite it by typing.
            m_name.selectAll();
        }

        @Override
        public Config saveState() {
            Config config = new SimpleXMLConfig();
            getModel().saveState(config);
            return config;
        }

        @Override
        public void restoreState(Config config) {
            
            // The model is seeded with the display name before the stored values are read into it.
            BinaryTokenModel model = new BinaryTokenModel(BinaryTokenUI.this.getDisplayName());
            model.restoreState(config);
            
            setModel(model);
            
        }
        
        private void X_buildPanel() {
            
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            double[][] nSizes = {{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED}};
            JPanel namePanel = new JPanel(new TableLayout(nSizes));
            m_name = new JTextField(BinaryTokenUI.this.getDisplayName());
            namePanel.add(new JLabel(GHMessages.BinaryTokenUI_4), "0,0");
            namePanel.add(m_name, "2,0");

            double[][] tSizes = {{TableLayout.FILL}, {TableLayout.FILL}};
            JPanel tiden = new JPanel(new TableLayout(tSizes));
            
            Border idB1 = BorderFactory.createTitledBorder( GHMessages.BinaryTokenUI_certInfo );
            Border idB2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            tiden.setBorder(BorderFactory.createCompoundBorder(idB1, idB2));
            // contextInfo must hold an AuthenticationManager under "authenticationManager"; a
            // missing entry passes null, and any other type throws ClassCastException.
            m_keyStore = new KeySelectionPanel( (AuthenticationManager) m_contextInfo.get("authenticationManager"), KeyType.Public, false);
            tiden.add(m_keyStore, "0,0");
            
            m_actorPanel = new ActorPanel(m_tagDataStore);
            
            // The certificate panel takes the centre, so it gets the spare space; the name sits
            // above it and the actor panel below.
            add(namePanel, BorderLayout.NORTH);
            add(tiden, BorderLayout.CENTER);
            add(m_actorPanel.getComponent(), BorderLayout.SOUTH);
            
        }
        
    }
}
