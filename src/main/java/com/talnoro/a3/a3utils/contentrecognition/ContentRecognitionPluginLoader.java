/*
 * Finds every service registered under the content recognition plug-in class and hands each one,
 * in turn, to the manager. A plug-in that fails to load is logged at INFO and skipped, so the
 * remaining plug-ins are still registered.
 */
package com.talnoro.a3.a3utils.contentrecognition;

import com.talnoro.a3.a3utils.contentrecognition.api.ContentRecognitionPlugin;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

class ContentRecognitionPluginLoader {

	static final void registerRecognisers(ContentRecognitionManager instance) {
		for (ServiceReference<ContentRecognitionPlugin> extension : ServiceRegistry.getServiceReferences(ContentRecognitionPlugin.EXTENSION_POINT_ID)) {
			try {
				ContentRecognitionPlugin feature = extension.getService();
				instance.registerContentRecogniser(feature);
			} catch (NoClassDefFoundError e) {
				LoggerFactory.getLogger(ContentRecognitionPluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load Content Recognition object for " + extension.getUniqueIdentifier() + " as missing JARs");
			} catch (Exception ex) {
				LoggerFactory.getLogger(ContentRecognitionPluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());

			}
		}
	}
}
