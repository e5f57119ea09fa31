/*
 * Loads preference contributions from the ServiceRegistry into the PreferenceManager singleton in
 * two passes: first every PreferencePlugin, then every IPreferencesEditorFactory.
 */
package com.talnoro.a3.a3utils.preferences;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.preferences.api.PreferencePlugin;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

public class PreferencePluginLoader {

	public static final void loadPreferencePlugins() {
		PreferenceManager prefManager = PreferenceManager.getInstance();
		for ( ServiceReference<PreferencePlugin> pluginExtension : ServiceRegistry.getServiceReferences(PreferencePlugin.EXTENSION_POINT_ID) ) {
			// getService creates the object only now, so a plug-in whose classes or construction
			// fail is caught here, logged at INFO and skipped while later plug-ins still register.
			try {
				PreferencePlugin preference = pluginExtension.getService();
				prefManager.registerPreferencePlugin(preference);
			} catch ( NoClassDefFoundError e ) {
				LoggerFactory.getLogger(PreferencePluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load Preference object for " + pluginExtension.getUniqueIdentifier() + " as missing JARs");
			} catch ( Exception e ) {
				LoggerFactory.getLogger(PreferencePluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + pluginExtension.getUniqueIdentifier() + " plug-in: " + e.getMessage());
			}
		}
		
		// Editor factories get the same per-item handling as the pass above, but failures are
		// logged at ERROR rather than INFO.
		for ( ServiceReference<IPreferencesEditorFactory> editorFactoryPlugin : ServiceRegistry.getServiceReferences(IPreferencesEditorFactory.EXTENSION_POINT_ID) ) {
			try {
				IPreferencesEditorFactory factory = editorFactoryPlugin.getService();
				prefManager.registerPreferenceEditorFactory(factory);
			} catch ( NoClassDefFoundError e ) {
				LoggerFactory.getLogger(PreferencePluginLoader.class.getName()).log(Level.ERROR, "Plug-in unable to load Preference editor for " + editorFactoryPlugin.getUniqueIdentifier() + " as missing JARs");
			} catch ( Exception e ) {
				LoggerFactory.getLogger(PreferencePluginLoader.class.getName()).log(Level.ERROR, "Unable to load the " + editorFactoryPlugin.getUniqueIdentifier() + " plug-in: " + e.getMessage());
			}
		}
	}
}
