/*
 * Wraps one extension contribution read by the factory's static block: it gives the transport type
 * attribute and creates the transformer class named by the messageReuseTransformer attribute.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3core.TransportTemplate.MessageHeaderReuseTransformer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class MessageReuseTransformerItem {

    private final IConfigurationElement m_element;

    public MessageReuseTransformerItem(IConfigurationElement element) {
        m_element = element;
    }

    public String getTransportType() {
        return m_element.getAttribute("transportType");
    }

    public MessageHeaderReuseTransformer getMessageReuseTransformer() throws CoreException {
        // A creation failure (CoreException) or a wrong class (ClassCastException) reaches the
        // factory's catch block and is only logged.
        return (MessageHeaderReuseTransformer) m_element.createExecutableExtension("messageReuseTransformer");
    }
}
