/*
 * Builds the "Parts to Sign" panel of a signature action and moves its choices to and from a
 * Config. The body, token and addressing checkboxes choose what to sign. The token list offers the
 * security actions that come before this one, and the addressing list offers fixed WS-Addressing
 * header names. Ticking the token or addressing box enables its list. saveState writes a "targets"
 * child, and restoreState reads it back, matching stored entries against the list contents.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.checkboxlist.CheckBoxList;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SignaturePanel implements WSSecurityActionConstants {

	/**
	 * Header names offered for signing; their count also sets the visible row count of both lists.
	 */
	public static final String[] ADDRESSING_VALUES = { "To", "Action", "ReplyTo",
		"From", "FaultTo", "MessageID" };  

	
	/**
	 * Looks up each token's UI descriptor by type to obtain its list icon.
	 */
	private final WSSecurityActionExtensionRegistry m_wsSecurityActionRegistry = 
        new WSSecurityActionExtensionRegistry();
    
	private static final String ADDRESSING_ICON = "com/talnoro/ghTester/images/mail.png";
	
	private final JPanel m_panel = new JPanel();

    private JCheckBox m_signBody;
    private JCheckBox m_signTokens;
    private JCheckBox m_signAddressing;
    
    private CheckBoxList m_tokens;
    private CheckBoxList m_addressing;
    
    public SignaturePanel(List<WSSecurityActionObject> precedingObjects) {
        X_initUI(precedingObjects);
    }
    
    private void X_initUI(List<WSSecurityActionObject> precedingObjects) {
        
        m_tokens = X_createTokenList(precedingObjects);
        m_addressing = X_createAddressingList();
        
        // Body signing is on by default; both lists start disabled until their checkbox is ticked.
        m_signBody = new JCheckBox("SOAP Body");
        m_signBody.setSelected(true);
        
        m_signTokens = new JCheckBox("WS-Security Tokens");
        m_signTokens.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               m_tokens.setEnabled(m_signTokens.isSelected());
           }
        });
        
        m_signAddressing = new JCheckBox("WS-Addressing");
        m_signAddressing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_addressing.setEnabled(m_signAddressing.isSelected());
            }
        });
        
        m_panel.setBorder(BorderFactory.createTitledBorder("Parts to Sign"));
        // Columns are a 5-pixel margin, a 20-pixel indent, the content and a margin. The lists sit
        // in column 2, so they appear indented under checkboxes that span columns 1 and 2.
        m_panel.setLayout(new TableLayout(new double[][] {{5, 20, TableLayout.PREFERRED, 5}, {0, TableLayout.PREFERRED, 0, 
            TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, 5}}));
        
        m_panel.add(m_signBody, "1,1,2,1");
        m_panel.add(m_signTokens, "1,3,2,3");
        m_panel.add(new JScrollPane(m_tokens), "2,4");
        m_panel.add(m_signAddressing, "1,6,2,6");
        m_panel.add(new JScrollPane(m_addressing), "2,7");
    }
    
    private CheckBoxList X_createTokenList(List<WSSecurityActionObject> precedingObjects) {
        final CheckBoxList list = new CheckBoxList();
        // The list is given an array copied from the preceding actions when the panel is built, so
        // later changes to that list do not show.
        list.setData(precedingObjects.toArray(new WSSecurityActionObject[precedingObjects.size()]));
        list.setVisibleRowCount(ADDRESSING_VALUES.length);
        list.setEnabled(false);
        list.setDisplayStrategy(new CheckBoxList.CheckBoxListDisplayStrategy() {
            public String getToolTipText(Object value, boolean isSelected) {
                return null;
            }
            
            public String getText(Object value, boolean isSelected) {
                return ((WSSecurityActionObject)value).getName();
            }
            
            // The icon comes from the descriptor's activator ID and icon path, as supplied by
            // classes such as BodyEncryptionTokenUI.
            public Icon getIcon(Object value) {
                WSSecurityActionUI wsUI = m_wsSecurityActionRegistry.getWSSecurityUI(
                        ((WSSecurityActionObject)value).getType());
                return GeneralUtils.getIcon(wsUI.getActivatorID(), wsUI.getIconPath());
            }
        });
        
        return list;
    }
    
    private CheckBoxList X_createAddressingList() {
        CheckBoxList list = new CheckBoxList();
        list.setData(ADDRESSING_VALUES);
        list.setIcon(GeneralUtils.getIcon(ADDRESSING_ICON));
        list.setVisibleRowCount(ADDRESSING_VALUES.length);
        list.setEnabled(false);
        
        return list;
    }

    /**
     * The stored layout is targets with a body flag, optional tokens of token name/type entries,
     * and optional addressing of endpoint url entries. A tokens or addressing child is written
     * only when its box is ticked and at least one item is checked.
     */
    public void saveState(Config config) {
        Config child = new SimpleXMLConfig("targets");
        
        child.set("body", m_signBody.isSelected());
       
        if (m_signTokens.isSelected()) {
            Object[] tokens = m_tokens.getCheckedItems();
            
            if (tokens.length > 0) {
                Config tokensCfg = new SimpleXMLConfig("tokens");
                
                for (Object token: tokens) {
                    Config tokenCfg = new SimpleXMLConfig("token");
                    tokenCfg.setString("name", ((WSSecurityActionObject)token).getName());
                    tokenCfg.setString("type", ((WSSecurityActionObject)token).getType());
                    tokensCfg.addChild(tokenCfg);
                }
                
                child.addChild(tokensCfg);
            }
        }
        
        if (m_signAddressing.isSelected()) {
            Object[] addressing = m_addressing.getCheckedItems();
            
            if (addressing.length > 0) {
                Config addresingCfg = new SimpleXMLConfig("addressing");
                
                for (Object address: addressing) {
                    Config addressCfg = new SimpleXMLConfig("endpoint");
                    // The url attribute holds a header name from ADDRESSING_VALUES such as
                    // "ReplyTo", not an address.
                    addressCfg.setString("url", (String)address);
                    addresingCfg.addChild(addressCfg);
                }
                
                child.addChild(addresingCfg);
            }
        }
        
        config.addChild(child);
    }
    
    @SuppressWarnings("unchecked")
    public void restoreState(Config config) {
        Config child = config.getChild("targets");
        
        // Without a targets child only the body box is ticked; the other boxes keep their current
        // state.
        if (child != null) {
            Iterator<Config> tokensIter, endpointsIter;
            
            // With targets present, a missing body flag means unchecked, unlike the default when
            // targets is absent.
            m_signBody.setSelected(child.getBoolean("body", false));

            // tokens
            Config tokensCfg = child.getChild("tokens");
            
            if (tokensCfg != null) {
                tokensIter = tokensCfg.getChildrenWithName_iterator("token");
                // The box is ticked exactly when at least one token entry exists. Since saveState
                // omits an empty tokens child, ticking the box with nothing checked restores as
                // unticked.
                m_signTokens.setSelected(tokensIter.hasNext());
                m_tokens.setEnabled(m_signTokens.isSelected());
                
                List<PairValue<String, String>> tokenList = new ArrayList<PairValue<String, String>>();
                
                while (tokensIter.hasNext()) {
                    Config tokenCfg = tokensIter.next();
                    String name = tokenCfg.getString("name", null);
                    String type = tokenCfg.getString("type", null);
                    
                    // Entries lacking a name or a type are dropped.
                    if (name != null && type != null) {
                        tokenList.add(PairValue.of(name, type));
                    }
                }
                
                X_setTokenValues(tokenList);
            }
            
            // addressing
            Config addressingCfg = child.getChild("addressing");
            
            if (addressingCfg != null) {
                endpointsIter = addressingCfg.getChildrenWithName_iterator("endpoint");
                // Same rule as for tokens: the box follows whether any endpoint entry exists.
                m_signAddressing.setSelected(endpointsIter.hasNext());
                m_addressing.setEnabled(m_signAddressing.isSelected());
                
                List<String> endpointList = new ArrayList<String>();
                while (endpointsIter.hasNext()) {
                    Config endpointCfg = endpointsIter.next();
                    String url = endpointCfg.getString("url", null);
                    
                    if (url != null) {
                        endpointList.add(url);
                    }
                }
                
                X_setAddressingValues(endpointList);
            }
        } else {
            // default case
            m_signBody.setSelected(true);
        }
    }
    
    /**
     * Checks each list item whose name and type pair is in the saved list. Saved tokens matching
     * no current item are ignored, and an empty saved list leaves the existing checks untouched.
     */
    private void X_setTokenValues(List<PairValue<String, String>> tokenList) {
        if (tokenList.size() > 0) {
            Object[] values = m_tokens.getValues();
            boolean[] states = new boolean[values.length];
            
            for (int i = 0; i < values.length; i++) {
                WSSecurityActionObject wssObj = ((WSSecurityActionObject)values[i]);
                states[i] = tokenList.contains(PairValue.of(wssObj.getName(), wssObj.getType()));
            }
            
            m_tokens.setCheckedValues(states);
        }
    }
    
    /**
     * Builds one flag per header in ADDRESSING_VALUES order, so saved names outside that array are
     * ignored. For example, saved ["To", "MessageID"] gives flags true, false, false, false,
     * false, true.
     */
    private void X_setAddressingValues(List<String> endpointList) {
        if (endpointList.size() > 0) {
            boolean[] states = new boolean[ADDRESSING_VALUES.length];
            
            for (int i = 0; i < states.length; i++) {
                states[i] = endpointList.contains(ADDRESSING_VALUES[i]);
            }
            
            m_addressing.setCheckedValues(states);
        }
    }

    /**
     * Callers embed this panel; SignaturePanel itself is not a component.
     */
    public Component getComponent() {
        return m_panel;
    }
}
