/*
 * Supplies the display name, description, title, icon path and editor for the username token
 * action. The editor is a Swing panel with a name field, a tag-aware username field, a password
 * field, four checkboxes and an ActorPanel. saveState reads the widgets into a UserTokenModel and
 * writes it to a new SimpleXMLConfig, and restoreState reads a model back from a config into the
 * widgets. The digest and created checkboxes drive X_updateCheckboxState, which sets whether
 * nonce, created and millis are enabled or selected according to the digest choice.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ObservableMap;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class UserTokenUI implements WSSecurityActionUI {

    @Override
    public WSSecurityActionEditor createEditor(TagDataStore tdsProvider, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects) {
        // Only the tag store is used; the context map and the preceding actions are ignored.
        return new UserTokenEditor(tdsProvider);
    }

	public String getActivatorID() {
        return "com.talnoro.a3";
    }
    
    public String getDisplayDescription() {
        return GHMessages.UserTokenUI_editInfoUserTokenSoapHeader;
    }
    
    public String getDisplayName() {
        return GHMessages.UserTokenUI_userToken;
    }
    
    public String getDialogTitle() {
        return GHMessages.UserTokenUI_dialogTitle;
    }
    
    public String getIconPath() {
        return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/userToken.png";
    }

    private class UserTokenEditor extends JPanel implements WSSecurityActionEditor {
        private final TagDataStore m_tagDataStore;
        
        private JTextField m_name; 
        private ScrollingTagAwareTextField m_username;
        private JPasswordField m_password;
        private JCheckBox m_digested;
        private JCheckBox m_nonce;
        private JCheckBox m_created;
        private JCheckBox m_millis;
        
        private ActorPanel m_actorPanel;
        
        public UserTokenEditor(TagDataStore tagDataStore) {
            m_tagDataStore = tagDataStore;
            
            X_buildPanel();
            
        }
        
        public JComponent getEditor() {
            return this;
        }
        /**
         * No validation is done; callers always get null.
         */
        public ProblemsModel validateEditor() {
            return null;
        }
        
        public Config saveState() {
            Config config = new SimpleXMLConfig();
            // The widgets are copied into a fresh model and persisted at once; there is no
            // separate getModel step as in the timestamp editor.
            UserTokenModel model = new UserTokenModel();
            model.setName(m_name.getText());
            model.setUsername(m_username.getText());
            // getPassword returns a char array, and String.valueOf turns it into a String for the
            // model.
            model.setPassword(String.valueOf(m_password.getPassword()));
            model.setDigested(m_digested.isSelected());
            model.setNonced(m_nonce.isSelected());
            model.setCreated(m_created.isSelected());
            model.setMillis(m_millis.isSelected());
            model.setActor(m_actorPanel.getModel());
            model.saveState(config);
            
            return config;
        }
        
        public void restoreState(Config config) {
            // The display name is the model's name before the config is read.
            UserTokenModel model = new UserTokenModel(UserTokenUI.this.getDisplayName());
            model.restoreState(config);

            m_name.setText(model.getName());
            m_username.setText(model.getUsername());
            m_password.setText(model.getPassword());
            m_digested.setSelected(model.isDigested());
            m_created.setSelected(model.isCreated());
            m_nonce.setSelected(model.isNonced());
            m_millis.setSelected(model.isMillis());
            // Passing false only sets which boxes are enabled, so the restored selections are kept
            // even when digest is on.
            X_updateCheckboxState(false);
            
            // A new ActorModel is restored from the same config for the panel, instead of reusing
            // model.getActor().
            ActorModel actorModel = new ActorModel();
            actorModel.restoreState(config);
            m_actorPanel.setModel(actorModel);

            m_name.selectAll();
        }
        
        private void X_buildPanel() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            double[][] nSizes = new double[][] {
                    {TableLayout.PREFERRED, 5.0, TableLayout.FILL},
                    {TableLayout.PREFERRED}
            };
            JPanel namePanel = new JPanel(new TableLayout(nSizes));
            m_name = new JTextField(UserTokenUI.this.getDisplayName());
            namePanel.add(new JLabel(GHMessages.UserTokenUI_transformName), "0, 0");
            namePanel.add(m_name, "2, 0");
            
            // Eleven rows: content sits on the even rows 0 to 10, and each odd row is a 5-pixel
            // gap.
            double[][] iSizes = new double[][] {
                    {TableLayout.PREFERRED, 5.0, TableLayout.FILL},
                    {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 
                                            5.0, TableLayout.PREFERRED,
                                            5.0, TableLayout.PREFERRED,
                                            5.0, TableLayout.PREFERRED,
                                            5.0, TableLayout.PREFERRED}
            };
            JPanel iden = new JPanel(new TableLayout(iSizes));
            Border idB1 = BorderFactory.createTitledBorder(GHMessages.UserTokenUI_identification);
            Border idB2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            iden.setBorder(BorderFactory.createCompoundBorder(idB1, idB2));

            m_username = new ScrollingTagAwareTextField(m_tagDataStore);
            m_password = new JPasswordField();
            m_digested = new JCheckBox(GHMessages.UserTokenUI_applyDigestToPwd);
            // Ticking or clearing digest updates the related boxes and, since this is a user
            // action, may change their selections.
            m_digested.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    X_updateCheckboxState(true);
                }
            });
            m_nonce = new JCheckBox(GHMessages.UserTokenUI_genNonce);
            m_created = new JCheckBox(GHMessages.UserTokenUI_createForSign);
            // Changing created matters only for millis, which is enabled just while created is
            // ticked.
            m_created.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    X_updateCheckboxState(true);
                }
            });
            m_millis = new JCheckBox(GHMessages.UserTokenUI_precisionForTimestmp, (Boolean.parseBoolean(PreferenceManager.getInstance().getValue("ws.security.milli"))));
            m_millis.setToolTipText(GHMessages.UserTokenUI_precisionDescriptHtml);
            // A new checkbox starts unselected, so millis begins disabled until created is ticked
            // or restoreState updates it.
            m_millis.setEnabled(m_created.isSelected());
            
            iden.add(new JLabel(GHMessages.UserTokenUI_username), "0,0");
            iden.add(m_username, "2,0");
            iden.add(new JLabel(GHMessages.UserTokenUI_pwd), "0,2");
            iden.add(m_password, "2,2");
            // Each checkbox spans columns 0 to 2 of its row.
            iden.add(m_digested, "0,4,2,4");
            iden.add(m_nonce, "0,6,2,6");
            iden.add(m_created, "0,8,2,8");
            iden.add(m_millis, "0,10,2,10");
            
            m_actorPanel = new ActorPanel(m_tagDataStore);
            
            add(namePanel, BorderLayout.NORTH);
            add(iden, BorderLayout.CENTER);
            add(m_actorPanel.getComponent(), BorderLayout.SOUTH);
        }
        
        /**
         * With digest ticked, nonce and created are disabled and, when alterSelection is true,
         * forced on; with digest cleared, they are enabled again but keep their ticks. For
         * example, ticking digest while nonce and created are clear leaves both ticked and greyed,
         * and millis becomes enabled because created is now ticked. Clearing digest afterwards
         * leaves both boxes ticked but editable.
         */
        private void X_updateCheckboxState(boolean alterSelection) {
            if(m_digested.isSelected()) {
                m_nonce.setEnabled(false);
                m_created.setEnabled(false);
                if(alterSelection) {
                    m_nonce.setSelected(true);
                    m_created.setSelected(true);
                }
            }
            else {
                m_nonce.setEnabled(true);
                m_created.setEnabled(true);
            }
            m_millis.setEnabled(m_created.isSelected());
        }
    }
}
