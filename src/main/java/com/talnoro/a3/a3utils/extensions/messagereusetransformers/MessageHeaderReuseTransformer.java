package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.lang.Provider;

import java.util.List;
import java.util.Map;

/**
 * Transport-specific hook that adjusts a reused message header; MessageReuseTransformerFactory
 * selects one by transport type.
 */
public interface MessageHeaderReuseTransformer {

    /**
     * Performs transformations on the supplied message header, using the
     * supplied transport (which may have now been configured by a user)
     *
     * @param header
     *            a map of reply header fields
     * @param registeredTransportProvider
     *            a provider for a registered transport type
     */
    void transformMessageHeader(Map<String, MessageFieldNode> header, Provider<Transport> registeredTransportProvider);

    /**
     * Get any optional transformational functions available on this message
     * header transformer
     *
     * @return The list of optional transformations
     */
    List<TransformationEntry> getOptionalTransformations();

}
