/*
 * Walks every message reuse transformer item from MessageReuseTransformerRegistry and registers
 * each item's transformer with MessageReuseTransformerFactory under the item's transport type.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

/**
 * Responsible for registering all the installed reuse transformers.
 *
 */
public class MessageReuseTransformerLoader {

    public static void registerExtensions(){
        for (MessageReuseTransformerItem item : MessageReuseTransformerRegistry.getExtensions()) {
            // Each item is registered inside its own try, so a failing item is logged at error
            // level and the remaining items are still registered.
            try {
                MessageReuseTransformerFactory.registerTransformer(item.getTransportType(), item.getMessageReuseTransformer());
            }
            catch (final Exception ex) {
                LoggerFactory.getLogger(MessageReuseTransformerLoader.class.getName()).log( Level.ERROR,
                    "Unable to load the MessageReuseTransformer extension: " + ex.getMessage() );
            }
        }
    }
}
