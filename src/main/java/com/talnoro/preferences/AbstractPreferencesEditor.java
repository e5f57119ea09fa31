package com.talnoro.preferences;

import com.talnoro.preferences.api.IPreferenceListener;
import com.talnoro.preferences.api.IPreferencesEditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the preferences pages: keeps the page's listeners and tells them of changes through
 * {@link #firePreferencesChanged(IPreferencesEditor)}.
 */
public abstract class AbstractPreferencesEditor implements IPreferencesEditor {

    private final List<IPreferenceListener> m_listeners = new CopyOnWriteArrayList<IPreferenceListener>();

    @Override
    public void addPreferencesListener(IPreferenceListener listener) {
        m_listeners.add(listener);
    }

    @Override
    public void removePreferencesListener(IPreferenceListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Tells every listener that a value shown on the page has changed.
     *
     * @param source the editor whose value changed
     */
    protected void firePreferencesChanged(IPreferencesEditor source) {
        for (IPreferenceListener listener : m_listeners) {
            listener.preferencesChanged(source);
        }
    }
}
