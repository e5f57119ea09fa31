/*
 * Lazily builds the list of message reuse transformer items read from the
 * com.talnoro.a3.messageReuseTransformers extension point, then caches it in a static field for the
 * life of the class.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class MessageReuseTransformerRegistry {

    private static List<MessageReuseTransformerItem> s_messageReuseTransformerItems;

    /**
     * Retrieves the registered message reuse transformers.
     *
     *@return the transformers
     */
    synchronized static public List<MessageReuseTransformerItem> getExtensions() {
        // After the first call the cached list is returned as it is, so elements contributed later
        // are not picked up. The method is synchronized, so only one caller builds the list.
        if (s_messageReuseTransformerItems != null) {
            return s_messageReuseTransformerItems;
        }

        s_messageReuseTransformerItems = new ArrayList<MessageReuseTransformerItem>();
        for (IConfigurationElement element : EclipseUtils.getConfigurationElementsFor( "com.talnoro.a3.messageReuseTransformers" ) ) {
            try {
                // An element whose item cannot be built is skipped, and the remaining elements
                // still go into the list.
                final MessageReuseTransformerItem item = new MessageReuseTransformerItem(element);
                s_messageReuseTransformerItems.add(item);
            } catch (final Throwable exception) {
                exception.printStackTrace();
            }
        }

        return s_messageReuseTransformerItems;
    }
}
