/*
 * Supplies the display name, description, title, icon path and editor for the timestamp token
 * action. The editor is a Swing panel holding a name field, a tag-aware time-to-live field, a
 * millisecond-precision checkbox and an ActorPanel. Saving reads the widgets into a
 * TimestampTokenModel and writes it to a new SimpleXMLConfig. Restoring reads a config into a
 * model and pushes it back into the widgets, so both directions go through the model's saveState
 * and restoreState.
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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class TimestampTokenUI implements WSSecurityActionUI{

    @Override
	public WSSecurityActionEditor createEditor(TagDataStore tdsProvider, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects) {
        return new TimestampTokenEditor(tdsProvider);
    }
    
    /**
     * Component is a part of a3utils
     */
    public String getActivatorID() {
        return "com.talnoro.a3";
    }
    
    public String getDisplayDescription() {
        return GHMessages.TimestampTokenUI_editInfoAddTimeStmpSoapMsg;
    }
    public String getDisplayName() {
        return GHMessages.TimestampTokenUI_timeStmpToken;
    }
    @Override
	public String getDialogTitle() {
        return GHMessages.TimestampTokenUI_dialogTitle;
    }
    
    public String getIconPath() {
        return "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/timestamp.png";
    }
    
    /**
     * The editor panel for the timestamp token settings.
     *
     */
    private class TimestampTokenEditor extends JPanel implements WSSecurityActionEditor {
        /**
         * Tag store passed to the tag-aware time-to-live field and to the ActorPanel.
         */
        private final TagDataStore m_tagDataStore;
        
        private JTextField m_name; 
        private ScrollingTagAwareTextField m_timeToLive;
        private JCheckBox m_jcbMilliPrecision;
        
        private ActorPanel m_actorPanel;
        
        public TimestampTokenEditor(TagDataStore tagDataStore) {
            m_tagDataStore = tagDataStore;
            
            X_buildPanel();
            
        }
        
        public JComponent getEditor() {
            return this;
        }
        /**
         * No checks are made here; callers always get null.
         */
        public ProblemsModel validateEditor() {
            return null;
        }
        public TimestampTokenModel getModel() {
            // A new model is built on each call, so changes to the returned object do not reach
            // the widgets; the default constructor's name is replaced by the field text.
            TimestampTokenModel model = new TimestampTokenModel();
            model.setName(m_name.getText());
            model.setTimeToLive(m_timeToLive.getText());
            model.setMilliPrecision(m_jcbMilliPrecision.isSelected());
            
            model.setActor(m_actorPanel.getModel());
            
            return model;
        }
        
        public void setModel(TimestampTokenModel model) {
            m_name.setText(model.getName());
            m_timeToLive.setText(model.getTimeToLive());
            m_jcbMilliPrecision.setSelected(model.isMilliPrecision());
            m_actorPanel.setModel(model.getActor());

            // Selecting the whole name means that typing straight away replaces it.
            m_name.selectAll();
        }
        
        public Config saveState() {
            Config config = new SimpleXMLConfig();
            
            TimestampTokenModel model = getModel();
            model.saveState(config);
            
            return config;
        }
        
        public void restoreState(Config persistedValue) {
            // The display name is given to the constructor, so the model starts with it before
            // restoreState reads the config.
            TimestampTokenModel model = new TimestampTokenModel(TimestampTokenUI.this.getDisplayName());
            model.restoreState(persistedValue);
            setModel(model);
        }
        
        private void X_buildPanel() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            // The columns are a label, a 5-pixel gap and a field that takes the rest of the width.
            JPanel namePanel = new JPanel(new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, 5.0, TableLayout.FILL},
                    {TableLayout.PREFERRED}
            }));
            // The field starts with the display name; restoreState or setModel overwrites it
            // later.
            m_name = new JTextField(TimestampTokenUI.this.getDisplayName());
            namePanel.add(new JLabel(GHMessages.TimestampTokenUI_transformName), "0, 0");
            namePanel.add(m_name, "2, 0");
            
            TableLayout l = new TableLayout(new double[][] {
                    {TableLayout.PREFERRED, 5.0, TableLayout.FILL},
                    {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}
            });
            JPanel tiden = new JPanel(l);
            Border idB1 = BorderFactory.createTitledBorder(GHMessages.TimestampTokenUI_timeStmpInfo);
            Border idB2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
            tiden.setBorder(BorderFactory.createCompoundBorder(idB1, idB2));

            m_timeToLive = new ScrollingTagAwareTextField(m_tagDataStore);
            // The initial tick comes from the ws.security.milli preference, the same default the
            // model uses when a config has no "millis" entry.
            m_jcbMilliPrecision = new JCheckBox(GHMessages.TimestampTokenUI_TimeStmpprecision,  (Boolean.parseBoolean(PreferenceManager.getInstance().getValue("ws.security.milli"))));
            m_jcbMilliPrecision.setToolTipText(GHMessages.TimestampTokenUI_precisionDescriptHtml);
            
            tiden.add(new JLabel(GHMessages.TimestampTokenUI_timeToLive), "0,0");
            tiden.add(m_timeToLive, "2,0");
            // Spans columns 0 to 2 on row 2; row 1 is the 5-pixel gap below the time-to-live row.
            tiden.add(m_jcbMilliPrecision, "0,2,2,2");
            
            m_actorPanel = new ActorPanel(m_tagDataStore);
            
            add(namePanel, BorderLayout.NORTH);
            add(tiden, BorderLayout.CENTER);             
            add(m_actorPanel.getComponent(), BorderLayout.SOUTH);
            
        }
    }
}
