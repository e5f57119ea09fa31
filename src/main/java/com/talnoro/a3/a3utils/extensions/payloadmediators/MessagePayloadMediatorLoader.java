/*
 * Registers every installed message payload mediator with MessageFormatterManager, keyed by the ID
 * of its MessagePayloadMediatorItem, in the order MessagePayloadMediatorRegistry lists them.
 */
package com.talnoro.a3.a3utils.extensions.payloadmediators;

import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

/**
 * Responsible for registering all the installed MessagePayload Mediators
 *
 * @see MessagePayloadMediatorRegistry
 */
public class MessagePayloadMediatorLoader {
    public static void registerExtensions(){
        for (final MessagePayloadMediatorItem mi : MessagePayloadMediatorRegistry.getExtensions()) {
            // A failure on one mediator is logged at error level without stopping registration of
            // the others.
            try {
                MessageFormatterManager.registerMessagePayloadMediator( mi.getID(), mi.getMediator());
            }
            catch (final Exception ex) {
                LoggerFactory.getLogger(MessagePayloadMediatorLoader.class.getName()).log(Level.ERROR, "Unable to load the MessagePayloadMediator extension: " + ex.getMessage() );
            }
        }
    }
}
