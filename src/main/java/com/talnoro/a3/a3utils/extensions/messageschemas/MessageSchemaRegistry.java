/*
 * Reads the configuration elements for the com.talnoro.a3.messageSchemas extension point once.
 * Each element is wrapped in a MessageSchemaItem and the resulting list is cached in a static
 * field.
 */
package com.talnoro.a3.a3utils.extensions.messageschemas;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class MessageSchemaRegistry  {
    
    private static List<MessageSchemaItem> s_messageSchemaItems;

    /**
     * Synchronized so that concurrent first calls build the list only once. Later calls return
     * that same mutable list, so a change made by one caller is seen by all.
     */
    public synchronized static List<MessageSchemaItem> getExtensions() {
        if (s_messageSchemaItems != null) {
            return s_messageSchemaItems;
        }
        s_messageSchemaItems = new ArrayList<MessageSchemaItem>();
        IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.messageSchemas");
        for (IConfigurationElement element : extensions) {
            try {
                MessageSchemaItem item = new MessageSchemaItem(element);
                s_messageSchemaItems.add(item);                
            }
            catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
        return s_messageSchemaItems;
    }    
    
}
