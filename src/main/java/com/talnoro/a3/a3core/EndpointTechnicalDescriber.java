/*
 * Describes a transport's endpoint as text, taken from a publisher's message fields or a
 * subscriber's config, and supplies a default value and a format pattern.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;

public interface EndpointTechnicalDescriber {
    String getEndpointForPublisher(MessageFieldNode publish);
    String getEndpointForSubscriber(Config config);
    String getEndpointDefaultValue();
    String getEndpointMessageFormatPattern();
}
