/*
 * Swing preferences page for SOAP. It offers a version combo box bound to the stored version
 * preference. When a factory exists, it also embeds the editor of the first registered header
 * plugin. applyChanges writes the selected version and then delegates to the embedded editors.
 * Listener registration is forwarded to those editors too.
 */
package com.talnoro.a3.soap;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.soap.ui.SOAPVersionComboBox;
import com.talnoro.preferences.AbstractPreferencesEditor;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.preferences.api.IPreferenceListener;
import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SOAPPreferencesEditor extends AbstractPreferencesEditor
{
	/**
	 * Loaded once, when the class is initialized.
	 */
	private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3utils/wsplugins/preferences/bubbles.jpg");

	private JPanel m_pluginPanel = null;
	/**
	 * Filled only in buildPanel, with at most one editor.
	 */
	private final List<IPreferencesEditor> m_editors = new ArrayList<IPreferencesEditor>();

    private final SOAPVersionComboBox m_jcbSoapVersions = new SOAPVersionComboBox();

	public SOAPPreferencesEditor()
	{
        // Building here means getComponent never returns null after construction.
        buildPanel();
	}

    private void buildPanel() {
        final String soapVersion = PreferenceManager.getInstance()
                .getValue(SOAPConstants.SOAP_VERSION_PREFERENCE);

        // The stored value is selected before the listener is attached, so the initial selection
        // fires no change event.
        m_jcbSoapVersions.setSelectedItem(soapVersion);
        m_jcbSoapVersions.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Swing also fires DESELECTED for the previous item. Filtering on SELECTED sends
                // one notification per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    firePreferencesChanged(SOAPPreferencesEditor.this);
                }
            }
        });

        final SOAPPluginManager instance = SOAPPluginManager.getInstance();
		final List<String> registeredIDs = instance.getRegisteredIDs();

		JPanel pluginComp = null;
		// Only the first registered header plugin gets an editor.
		if (registeredIDs.size() > 0) {

		    final String ID = registeredIDs.get(0);
			final IPreferencesEditorFactory preferenceEditorFactory = instance.getPreferenceEditorFactory(ID);
			// Without a factory, the page shows only the version row.
			if (preferenceEditorFactory != null) {
				final IPreferencesEditor editor = preferenceEditorFactory.createNewEditorInstance();
				m_editors.add(editor);
				pluginComp = editor.getComponent();
				pluginComp.setBorder(BorderFactory.createTitledBorder(instance.getName(ID)));
			}
		}

		// Columns: label at preferred width, a 5-pixel gap, then the combo filling the rest. Rows:
		// version, gap, plugin editor, then filler.
		final double[][] size = {
                {TableLayout.PREFERRED, 5, TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}};
		m_pluginPanel = new JPanel(new TableLayout(size));
        m_pluginPanel.add(new JLabel(GHMessages.SOAPPreferencesEditor_soapVersion), "0,0");
		m_pluginPanel.add(m_jcbSoapVersions, "2,0");

		if (pluginComp!=null){
            // Spans columns 0 through 2 of row 2.
            m_pluginPanel.add(pluginComp, "0,2,2,2");
		}
	}

	@Override
    public void applyChanges()
	{
        // Assumes the combo box items are Strings.
        PreferenceManager.getInstance().setValue(SOAPConstants.SOAP_VERSION_PREFERENCE,
                (String) m_jcbSoapVersions.getSelectedItem());

		for (final IPreferencesEditor editor : m_editors) {
			editor.applyChanges();
		}
	}

	@Override
    public JPanel getComponent()
	{
		return m_pluginPanel;
	}

    public String getName()
	{
		return SOAPConstants.SOAP_UI_TITLE;
	}

    public String getDescription()
	{
		return GHMessages.SOAPPreferencesEditor_editSoapPrefer;
	}

    public Icon getIcon()
	{
		return ICON;
	}

	/**
	 * Listeners added later still reach the sub-editors, because m_editors was filled in the
	 * constructor.
	 */
	@Override
    public void addPreferencesListener(final IPreferenceListener l)
	{
		super.addPreferencesListener(l);
		for (final IPreferencesEditor editor : m_editors) {
			editor.addPreferencesListener(l);
		}
	}

	@Override
    public void removePreferencesListener(final IPreferenceListener l)
	{
		super.removePreferencesListener(l);
		for (final IPreferencesEditor editor : m_editors) {
			editor.removePreferencesListener(l);
		}
	}

}
