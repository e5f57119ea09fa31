package com.talnoro.a3.a3utils;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;

public class ExtensibleInitialiserLoader {

    public static void initialiseExtensions() {
        // Each plugin is initialised on its own, so one that throws does not stop the others; its
        // failure is logged.
        for (ServiceReference<ExtensibleInitialiserPlugin> reference : ServiceRegistry.getServiceReferences(ExtensibleInitialiserPlugin.EXTENSION_POINT_ID)) {
            try {
                ExtensibleInitialiserPlugin plugin = reference.getService();
                plugin.initialise();
            }
            catch (Exception ex) {
                // a failing extension is skipped
                java.util.logging.Logger.getLogger(ExtensibleInitialiserLoader.class.getName()).log(java.util.logging.Level.WARNING, "Extension initialisation failed", ex);
            }
        }
    }

}
