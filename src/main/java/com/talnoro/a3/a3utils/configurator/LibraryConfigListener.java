package com.talnoro.a3.a3utils.configurator;

/**
 * A listener for events defined on the LibraryConfig
 * as well as its ApplicationConfig.
 *
 * @see LibraryConfig
 *
 */

public interface LibraryConfigListener {
    /** A structural change (e.g. added or removed) in plugins or path sets occurred.
     */
    void pluginStructureChanged();

    /** A configuration item occurred (e.g. path set selected or deselected, application configuration updated).
     */
    void configurationChanged();
}
