package com.talnoro.preferences.api;

/**
 * Told when the values shown by a preferences editor have changed and are waiting to be applied.
 */
public interface IPreferenceListener {

    /**
     * @param source the editor whose values changed
     */
    void preferencesChanged(IPreferencesEditor source);
}
