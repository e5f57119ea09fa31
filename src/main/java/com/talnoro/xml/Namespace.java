package com.talnoro.xml;

import java.util.Objects;

/**
 * A namespace declaration: a prefix ("" for the default namespace) bound to a URI.
 */
public class Namespace {

    private String m_prefix;
    private final String m_uri;

    /**
     * Creates a declaration of prefix for uri.
     */
    public Namespace(String prefix, String uri) {
        m_prefix = prefix;
        m_uri = uri;
    }

    /**
     * The prefix, "" for the default namespace.
     */
    public String getPrefix() {
        return m_prefix;
    }

    /**
     * Binds the URI to another prefix.
     */
    public void setPrefix(String prefix) {
        m_prefix = prefix;
    }

    /**
     * The namespace URI.
     */
    public String getUri() {
        return m_uri;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Namespace)) {
            return false;
        }
        Namespace other = (Namespace) obj;
        return Objects.equals(m_prefix, other.m_prefix) && Objects.equals(m_uri, other.m_uri);
    }

    @Override
    public int hashCode() {
        return (m_prefix == null ? 0 : m_prefix.hashCode()) * 31 + (m_uri == null ? 0 : m_uri.hashCode());
    }

    /**
     * The declaration as it is written in XML, for example xmlns:xs="uri".
     */
    @Override
    public String toString() {
        return (m_prefix == null || m_prefix.isEmpty() ? "xmlns" : "xmlns:" + m_prefix) + "=\"" + m_uri + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
