/*
 * Shows a preferences page with one checkbox that turns SOAP header support on or off, stored
 * under the shared preference key "soap.header.enabled". The constructor builds the panel once and
 * loads the stored value into the checkbox. Clicking the checkbox only notifies listeners through
 * firePreferencesChanged, and the value is written back to the store only when applyChanges is
 * called.
 */
package com.talnoro.a3.soap.soapheader.preferences;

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

public class SOAPHeaderPreferencesEditor extends AbstractPreferencesEditor {

	private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3utils/wsplugins/preferences/bubbles.jpg"); //$NON-NLS-1$

	private JPanel m_pluginPanel = null;

	private final JCheckBox m_jcbEnabled = new JCheckBox(GHMessages.SOAPHeaderPreferencesEditor_enableDefault);


	public SOAPHeaderPreferencesEditor() {
		buildPanel();
	}

	private void buildPanel() {

		// When no value is stored, the checkbox keeps its unselected default. Boolean.parseBoolean
		// reads any stored text other than "true" (in any case) as false.
		String preference = PreferenceManager.getInstance().getValue("soap.header.enabled");
		if (preference != null) {
			m_jcbEnabled.setSelected(Boolean.parseBoolean(preference));
		}
		m_jcbEnabled.setToolTipText(GHMessages.SOAPHeaderPreferencesEditor_enableSoapHeaderSupportTooltip);
		m_jcbEnabled.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				firePreferencesChanged(SOAPHeaderPreferencesEditor.this);
			}
		} );

		// One column fills the width and one row takes its preferred height, so the checkbox sits
		// alone in cell 0,0.
		final double TABLE_LAYOUT_PREF [][] = { { TableLayout.FILL }, { TableLayout.PREFERRED } };
		m_pluginPanel = new JPanel( new TableLayout( TABLE_LAYOUT_PREF ) );
		m_pluginPanel.add(m_jcbEnabled, "0,0"); //$NON-NLS-1$
	}

	public void applyChanges() {
		PreferenceManager.getInstance().setValue("soap.header.enabled", Boolean.toString(m_jcbEnabled.isSelected()));
	}

	@Override
	public JPanel getComponent() {
		return m_pluginPanel;
	}

	public String getName() {

		return "SOAP";
	}

	public String getDescription() {
		return GHMessages.SOAPHeaderPreferencesEditor_editSoapPrefer;
	}

	public Icon getIcon() {
		return ICON;
	}

}
