/*
 * Preferences page with one checkbox that records whether WS-Addressing is enabled by default. The
 * constructor reads the stored value once, through PreferenceManager, under
 * WSAddressingExtension.WS_ADDRESSING_PREF_ENABLED. Clicking the box notifies listeners through
 * firePreferencesChanged. applyChanges writes the selection back as "true" or "false".
 */
package com.talnoro.a3.a3utils.wsplugins.addressing;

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

public class WSAddressingPreferencesEditor extends AbstractPreferencesEditor {

	/**
	 * The icon used in this editor.
	 */
	private static final ImageIcon    ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3utils/wsplugins/preferences/bubbles.jpg");

	/**
	 * Built by buildPanel in the constructor and returned unchanged by getComponent.
	 */
	private JPanel		m_pluginPanel = null;
	private final JCheckBox m_jcbEnabled = new JCheckBox(GHMessages.WSAddressingPreferencesEditor_enableByDefault);


	public WSAddressingPreferencesEditor() {
		this.buildPanel();
	}


	private void buildPanel() {
	  // A missing preference leaves the box unchecked; any stored value other than "true"
	  // (ignoring case) parses as false.
	  String preference = PreferenceManager.getInstance().getValue(WSAddressingExtension.WS_ADDRESSING_PREF_ENABLED);
	  if (preference != null) {
	      m_jcbEnabled.setSelected(Boolean.parseBoolean(preference));
	  }
	  
	    m_jcbEnabled.setToolTipText( GHMessages.WSAddressingPreferencesEditor_addWsSupportDescript);
		m_jcbEnabled.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Tells the preferences framework this page has changed; nothing is saved until
				// applyChanges.
				firePreferencesChanged(WSAddressingPreferencesEditor .this);
			}
		});
		// A single cell filling the width, holding only the checkbox.
		double[][] size=
			{
				{TableLayout.FILL},
				{TableLayout.PREFERRED},
			};

		m_pluginPanel = new JPanel(new TableLayout(size));
		m_pluginPanel.add(m_jcbEnabled, "0,0");
	}

	@Override
	public void applyChanges() {
		// Stores the selection as the string "true" or "false", which buildPanel parses back with
		// Boolean.parseBoolean.
		PreferenceManager.getInstance().setValue(WSAddressingExtension.WS_ADDRESSING_PREF_ENABLED, Boolean.toString( m_jcbEnabled.isSelected()));
	}

	@Override
	public JPanel getComponent() {
		return m_pluginPanel;
	}

	public String getName() {
		return GHMessages.WSAddressingPreferencesEditor_wsAddressing;
	}

	public String getDescription() {
		return GHMessages.WSAddressingPreferencesEditor_editWsPrefer;
	}

	public Icon getIcon() {
		return ICON;
	 }
}
