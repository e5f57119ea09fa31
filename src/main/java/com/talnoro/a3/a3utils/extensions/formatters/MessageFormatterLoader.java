/*
 * Hands MessageFormatterManager each MessageFormatter service by registering a listener with the
 * ServiceRegistry rather than reading the current references once. The registry decides when
 * callback runs for each reference, and each run registers that one formatter.
 */
package com.talnoro.a3.a3utils.extensions.formatters;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

public class MessageFormatterLoader {
    public static void registerExtensions() {

        // The listener is tied to MessageFormatter.EXTENSION_POINT_ID, so it only receives
        // references for that extension point.
        ServiceRegistry.ServiceListener<MessageFormatter> listener = new ServiceRegistry.ServiceListener<MessageFormatter>(MessageFormatter.EXTENSION_POINT_ID) {
            @Override
            public void callback(final ServiceReference<MessageFormatter> extension) {
                try {

                    MessageFormatter e = extension.getService();
                    MessageFormatterManager.registerMessageFormatter(e);

                } catch (NoClassDefFoundError cnfe) {
                    LoggerFactory.getLogger(MessageFormatterLoader.class.getName()).log(Level.INFO, "Plug-in unable to load MessageFormatter extension for " + extension.getUniqueIdentifier() + " as missing JARs");
                } catch (Exception e) {
                    LoggerFactory.getLogger(MessageFormatterLoader.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " extension: " + e.getMessage());
                }
            }
        };
        
        // Nothing is registered until the listener is handed to the registry here.
        ServiceRegistry.registerServiceListener(listener);

    }
}
