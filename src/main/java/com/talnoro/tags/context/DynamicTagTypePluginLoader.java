/*
 * Loads every dynamic tag type plugin registered under the extension point and registers each one
 * with the DynamicTagManager singleton. A failure in one plugin is logged at INFO and skipped, so
 * the rest still load. NoClassDefFoundError is not an Exception, so it has its own catch and is
 * reported as missing JARs.
 */
package com.talnoro.tags.context;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

public class DynamicTagTypePluginLoader {

  public static void loadDynamicTagTypes() {
    DynamicTagManager manager = DynamicTagManager.getInstance();
    
    for (ServiceReference<DynamicTagTypePlugin> extension : ServiceRegistry.getServiceReferences(DynamicTagTypePlugin.EXTENSION_POINT_ID)) {
      try {
        DynamicTagTypePlugin dynamicPluginTag = extension.getService();
        manager.registerPlugin(dynamicPluginTag);   
      } catch(NoClassDefFoundError e) {
         LoggerFactory
            .getLogger(DynamicTagTypePluginLoader.class.getName()).log(Level.INFO, "Plug-in unable to load Dynamic Tag object for " + extension.getUniqueIdentifier() + " as missing JARs");          
      } catch (Exception ex) {
        LoggerFactory
        .getLogger(DynamicTagTypePluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + ex.getMessage());
      }
    }
 }
 
}
