/*
 * Registers each AttachmentProcessorPlugin service that the ServiceRegistry returns with the
 * AttachmentProcessorManager singleton, in one pass at the time of the call. Each registration is
 * tried on its own, so a failing plugin is logged at INFO and the loop goes on to the next.
 */
package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

public class AttachmentProcessorPluginLoader
{    
    public final static void registerPlugins()
    {
        AttachmentProcessorManager manager = 
            AttachmentProcessorManager.getInstance();
        Class<AttachmentProcessorPlugin> ext = AttachmentProcessorPlugin.EXTENSION_POINT_ID;
        for (ServiceReference<AttachmentProcessorPlugin> extension : ServiceRegistry.getServiceReferences(ext))
        {
            try
            {
                // getService() may have to load the plugin's classes, which is why
                // NoClassDefFoundError is caught as well as Exception.
                manager.register(extension.getService());
            }
            catch (NoClassDefFoundError cnfe)
            {
                // A missing class is reported as missing JARs, and the plugin is left
                // unregistered.
                LoggerFactory.getLogger(AttachmentProcessorManager.class.getName()).log(Level.INFO, "Plug-in unable to load Attachment Processor object for " + extension.getUniqueIdentifier() + " as missing JARs");
            }
            catch (Exception e)
            {
                LoggerFactory.getLogger(AttachmentProcessorPluginLoader.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " plug-in: " + e.getMessage());
            }            
        }
    }
}
