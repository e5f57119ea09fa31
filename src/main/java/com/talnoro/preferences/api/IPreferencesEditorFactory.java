package com.talnoro.preferences.api;

/**
 * Makes the editors of one preferences page. Plug-ins contribute factories under
 * {@link #EXTENSION_POINT_ID}.
 */
public interface IPreferencesEditorFactory {

    /**
     * The service under which plug-ins contribute their editor factories.
     */
    Class<IPreferencesEditorFactory> EXTENSION_POINT_ID = IPreferencesEditorFactory.class;

    /**
     * @return the ID of the page this factory makes
     */
    String getID();

    /**
     * @return a new editor, with its own components
     */
    IPreferencesEditor createNewEditorInstance();
}
