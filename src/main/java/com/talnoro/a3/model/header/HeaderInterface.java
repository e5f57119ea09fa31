/*
 * Abstract base for handling headers. The header type, the producer-side Message and the
 * consumer-side Config are fixed at construction and exposed to subclasses. Subclasses supply
 * structure building and keyed property reads and writes.
 */
package com.talnoro.a3.model.header;

import com.talnoro.a3.a3core.Message;
import com.talnoro.config.Config;

public abstract class HeaderInterface {

    private final HeaderType m_type;
    private final Message m_producerHeader;
    private final Config m_consumerHeader;

    public HeaderInterface(final HeaderType type, final Message producerHeader, final Config consumerHeader) {
        super();
        m_type = type;
        m_producerHeader = producerHeader;
        m_consumerHeader = consumerHeader;
    }

    public abstract void buildStructure();
    public abstract Object getProperty(String key);
    public abstract <T> T getProperty(String key, T defaultValue);
    public abstract void setProperty(String key, Object value);

    protected final HeaderType getType() {
        return m_type;
    }
    protected final Message getProducerHeader() {
        return m_producerHeader;
    }
    protected final Config getConsumerHeader() {
        return m_consumerHeader;
    }
}
