/*
 * Builds one preferences page that stacks the editors of every registered web service plugin in a
 * single column, each under a titled border, and passes apply and listener calls on to those
 * editors. The constructor lays out the panel once from the IDs WSPluginManager holds at that
 * moment. The panel and the editor list are filled there and read by every later call, so plugins
 * registered afterwards do not appear.
 */
package com.talnoro.a3.a3utils.wsplugins.preferences;

import com.talnoro.a3.a3utils.wsplugins.WSPluginManager;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.preferences.api.IPreferenceListener;
import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class WSPreferencesEditor implements IPreferencesEditor {

    /**
     * Holds only the editors whose plugin returned a factory, in registration order; apply and
     * listener calls reach these alone.
     */
    private final List<IPreferencesEditor> m_editors = new ArrayList<IPreferencesEditor>();
    private JPanel m_pluginPanel = null;

    private static final ImageIcon ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3utils/wsplugins/preferences/bubbles.jpg");

    /**
     * This is the prefix used to prefix all settings
     */
    public final static String WS_PREF_PREFIX = "wsplugin.enable.";

    /**
     * Create a preferences sub-panel to hold the web service options
     */
    public WSPreferencesEditor() {
        buildPanel();
    }

    private void buildPanel() {
        WSPluginManager instance = WSPluginManager.getInstance();
        List<String> registeredWSIDs = instance.getRegisteredWSIDs();

        double[][] size = new double[2][];
        size[0] = new double[] { TableLayoutConstants.FILL };
        // Rows alternate between a preferred-height editor row and a 5-pixel gap, then end with
        // one fill row that takes the spare height. For example, 2 IDs give 5 rows: PREFERRED, 5,
        // PREFERRED, 5, FILL. With no IDs, only the fill row remains.
        size[1] = new double[2 * registeredWSIDs.size() + 1];
        for (int i = 0; i < registeredWSIDs.size(); i++) {
            size[1][2 * i] = TableLayoutConstants.PREFERRED;
            size[1][2 * i + 1] = 5;
        }
        size[1][2 * registeredWSIDs.size()] = TableLayoutConstants.FILL;
        m_pluginPanel = new JPanel(new TableLayout(size));

        for (int i = 0; i < registeredWSIDs.size(); i++) {
            String wsID = registeredWSIDs.get(i);

            IPreferencesEditorFactory preferenceEditorFactory = instance.getPreferenceEditorFactory(wsID);
            if (preferenceEditorFactory != null) {
                IPreferencesEditor editor = preferenceEditorFactory.createNewEditorInstance();
                m_editors.add(editor);

                JPanel component = editor.getComponent();
                // add sensible border
                component.setBorder(BorderFactory.createTitledBorder(instance.getName(wsID)));
                // The row comes from the ID's position in the list, not from how many editors were
                // added. An ID without a factory leaves its preferred row empty but keeps its gap.
                m_pluginPanel.add(component, "0," + (2 * i));
            }
        }
    }

    @Override
    public void applyChanges() {
        for (IPreferencesEditor editor : m_editors) {
            editor.applyChanges();
        }
    }

    @Override
    public JPanel getComponent() {
        return m_pluginPanel;
    }

    public String getName() {
        return GHMessages.WSPreferencesEditor_wsExt;
    }

    public String getDescription() {
        return GHMessages.WSPreferencesEditor_editWsPrefer;
    }

    public Icon getIcon() {
        return ICON;
    }

    @Override
    public void addPreferencesListener(IPreferenceListener listener) {
        // The listener is not kept here, only handed to each plugin editor, so removal must also
        // go through this editor list.
        for (IPreferencesEditor editor : m_editors) {
            editor.addPreferencesListener(listener);
        }
    }

    @Override
    public void removePreferencesListener(IPreferenceListener listener) {
        for (IPreferencesEditor editor : m_editors) {
            editor.removePreferencesListener(listener);
        }
    }

}
