/*
 * Finds the plug-ins for two service extension points and registers them with the given manager.
 * Field expander plug-ins are registered first, then preview factories. Each extension is loaded
 * inside its own try block, so a failure is logged and the loop goes on to the next one.
 */
package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPreviewFactory;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

/**
 * Loads FieldExpander and FieldPreviewFactory objects from plug-ins.
 *
 */
class FieldExpanderLoader {
    static void loadFieldExpanders(final FieldExpanderManager instance) {
        for (ServiceReference<FieldExpanderPlugin> extension : ServiceRegistry.getServiceReferences(FieldExpanderPlugin.EXTENSION_POINT_ID)) {
            try {
                final FieldExpanderPlugin plugin = extension.getService();
                // A plug-in that returns no service is logged as an error and not registered.
                if (plugin != null) {
                    instance.registerFieldExpander(plugin);
                } else {
                    LoggerFactory.getLogger(FieldExpanderLoader.class.getName()).log(Level.ERROR, "Plug-in failed to return FieldExpander object for " + extension.getUniqueIdentifier());
                }
            } catch (NoClassDefFoundError e) {
                LoggerFactory.getLogger(FieldExpanderLoader.class.getName()).log(Level.INFO, "Plug-in unable to load FieldExpander object for " + extension.getUniqueIdentifier() + " as missing JARs");
            } catch (Exception ex) {
                // This also catches exceptions thrown from inside registerFieldExpander, for
                // example from the plug-in's getters.
                LoggerFactory.getLogger(FieldExpanderLoader.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
            }
        }

        for (ServiceReference<IFieldExpanderPreviewFactory> extension : ServiceRegistry.getServiceReferences(IFieldExpanderPreviewFactory.EXTENSION_POINT_ID)) {
            try {
                final IFieldExpanderPreviewFactory plugin = extension.getService();
                // There is no null check here, so a null service throws NullPointerException in
                // getFactoryID, and the Exception catch below logs it.
                instance.registerFieldPreviewFactory(plugin.getFactoryID(), plugin);
            } catch (NoClassDefFoundError e) {
                // Preview factory failures are logged at ERROR, unlike the INFO level used for
                // expander failures.
                LoggerFactory.getLogger(FieldExpanderLoader.class.getName()).log(Level.ERROR, "Plug-in unable to load FieldExpander object for " + extension.getUniqueIdentifier() + " as missing JARs");
            } catch (Exception ex) {
                LoggerFactory.getLogger(FieldExpanderLoader.class.getName()).log(Level.ERROR, "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
            }
        }
    }
}
