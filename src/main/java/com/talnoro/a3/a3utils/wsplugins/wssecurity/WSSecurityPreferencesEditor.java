/*
 * Mirrors two preference keys, "wsplugin.enable.ws.security" and "ws.security.milli", as two
 * checkboxes. The constructor calls buildPanel, which reads the stored values from the
 * PreferenceManager singleton, wires each checkbox to fire a preferences-changed event and lays
 * out the panel that getComponent returns. Clicking a box only notifies listeners. Nothing is
 * stored until applyChanges runs, and it then writes both keys as "true" or "false" strings
 * whichever one changed.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Preferences editor for the WS-Security plugin settings.
 */
public class WSSecurityPreferencesEditor extends AbstractPreferencesEditor {

    /** The image icon used for the preferences pad */
    private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3utils/wsplugins/preferences/bubbles.jpg");

    /**
     * Stays null only until buildPanel runs; the constructor always builds it, so getComponent
     * never returns null.
     */
    private JPanel m_pluginPanel = null;
    private final JCheckBox m_jcbEnabled = new JCheckBox(GHMessages.WSSecurityPreferencesEditor_defaultEnabled);
    private final JCheckBox m_jcbMilliPrecision = new JCheckBox(GHMessages.WSSecurityPreferencesEditor_enablePrecisionTimeStamp);

    public WSSecurityPreferencesEditor() {
        buildPanel();
    }

    private void buildPanel() {
    	
    	// the enable action
    	// get the current setting from the preferences
    	String preference = PreferenceManager.getInstance().getValue("wsplugin.enable.ws.security");
    	
    	// apply the setting to the check box
    	if (preference != null) {
    		// A missing key leaves the box unchecked. Boolean.parseBoolean yields true only for
    		// "true" in any case, so a stored "yes" or "1" also shows unchecked.
    		m_jcbEnabled.setSelected(Boolean.parseBoolean(preference));
    	}
    	
    	// the enable millisecond precision 
    	// get the current setting from the preferences
    	String milli = PreferenceManager.getInstance().getValue("ws.security.milli");
    	
    	// apply the setting to the check box
    	if (milli != null) {
    		m_jcbMilliPrecision.setSelected(Boolean.parseBoolean(milli));
    	}
    	
        
        // enable button
        m_jcbEnabled.setToolTipText(GHMessages.WSSecurityPreferencesEditor_addWsSupport);
        m_jcbEnabled.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only announces the change; the value reaches PreferenceManager when applyChanges
				// is called.
				firePreferencesChanged(WSSecurityPreferencesEditor.this);
			}
		});
        
        // enable precision button
        m_jcbMilliPrecision.setToolTipText(GHMessages.WSSecurityPreferencesEditor_addPrecisionDescript);
        m_jcbMilliPrecision.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firePreferencesChanged(WSSecurityPreferencesEditor.this);
			}
		});
        
        // Build m_pluginPanel
        double[][] size = {{ TableLayout.FILL }, { TableLayout.PREFERRED,  5 , TableLayout.PREFERRED}};
        // One column that fills the width, and rows of checkbox, 5-pixel gap, checkbox; hence the
        // cells "0,0" and "0,2".
        m_pluginPanel = new JPanel(new TableLayout(size));
        m_pluginPanel.add( m_jcbEnabled, "0,0");
        m_pluginPanel.add( m_jcbMilliPrecision, "0,2");
    }

    @Override
	public void applyChanges() {
    	// Both keys are written on every apply, so a key that was missing is created, and a stored
    	// value such as "yes" becomes "false".
    	PreferenceManager.getInstance().setValue("wsplugin.enable.ws.security", Boolean.toString(m_jcbEnabled.isSelected()));
    	PreferenceManager.getInstance().setValue("ws.security.milli", Boolean.toString(m_jcbMilliPrecision.isSelected()));
    }

    @Override
	public JPanel getComponent() {
        return m_pluginPanel;
    }

    public String getName() {
        return GHMessages.WSSecurityPreferencesEditor_wsSecurity;
    }

    public String getDescription() {
        return GHMessages.WSSecurityPreferencesEditor_editWsPrefer;
    }

    public Icon getIcon() {
        return ICON;
    }

}
