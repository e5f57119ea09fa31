package com.talnoro.preferences.api;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * One page of the preferences dialog. The page shows the stored values in its component, tells its
 * listeners when the user changes one, and stores them when asked to apply the changes.
 */
public interface IPreferencesEditor {

    /**
     * @return the panel that shows this page
     */
    JPanel getComponent();

    /**
     * Stores the values shown on this page.
     */
    void applyChanges();

    /**
     * @param listener told when a value on this page changes
     */
    void addPreferencesListener(IPreferenceListener listener);

    /**
     * @param listener a listener added before
     */
    void removePreferencesListener(IPreferenceListener listener);

    /**
     * @return a short description of this page
     */
    String getDescription();

    /**
     * @return the icon of this page
     */
    Icon getIcon();
}
