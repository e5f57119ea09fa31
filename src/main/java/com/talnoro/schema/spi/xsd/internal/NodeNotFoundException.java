package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.xml.QName;

import java.net.URI;
import java.text.MessageFormat;

/**
 * Exception thrown when a node cannot be resolved based on the QName
 */
public class NodeNotFoundException extends Exception {

    /**
     * Never null in practice, because getMessage dereferences it.
     */
    private final QName m_qName;
    private final URI m_schemaUri;

    /**
     * Null until setCallingQName is called; it is then formatted as part of the message.
     */
    private String m_callingQName;

    /**
     * Constructs the exception with the specified element QName and schema location
     *
     * @param qName
     *            the name of the element that can not be resolved
     * @param schemaUri
     *            the location of the schema whose schema document is searched for the
     *            name
     */
    public NodeNotFoundException(QName qName, URI schemaUri) {
        m_qName = qName;
        m_schemaUri = schemaUri;
    }

    /**
     * Sets the name of the calling QName. usually this is figured out up the call stack
     * and passed down but not all the levels in between know about it.
     *
     * @param qName
     *            the calling name
     */
    public void setCallingQName(String qName) {
        m_callingQName = qName;
    }

    @Override
    public String getMessage() {
        // The message is built on each call from the localized pattern: local name, calling name,
        // then the formatted schema location, or null when there is none.
        return MessageFormat.format(GHMessages.NodeNotFoundException_notFindElementFromSchema, m_qName.getLocalName(),
                m_callingQName, m_schemaUri == null ? null : GeneralUtils.formatURIString(m_schemaUri.toString()));
    }
}
