package com.talnoro.xml;

import java.util.Objects;

/**
 * An XML name: a namespace URI and a local name. A null namespace and an empty one both mean "no
 * namespace" and compare equal.
 */
public final class QName {

    private final String m_namespace;
    private final String m_localName;

    /**
     * Creates a name; namespace may be null or empty for a name in no namespace.
     */
    public QName(String namespace, String localName) {
        m_namespace = namespace;
        m_localName = localName;
    }

    /**
     * The namespace URI as given, possibly null or empty.
     */
    public String getNamespace() {
        return m_namespace;
    }

    /**
     * The local name.
     */
    public String getLocalName() {
        return m_localName;
    }

    /**
     * The name as "{namespace}localName", or just the local name when there is no namespace.
     */
    public String getFullName() {
        if (m_namespace == null || m_namespace.isEmpty()) {
            return m_localName;
        }
        return "{" + m_namespace + "}" + m_localName; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String namespaceKey() {
        return m_namespace == null ? "" : m_namespace; //$NON-NLS-1$
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QName)) {
            return false;
        }
        QName other = (QName) obj;
        return namespaceKey().equals(other.namespaceKey())
                && Objects.equals(m_localName, other.m_localName);
    }

    @Override
    public int hashCode() {
        return namespaceKey().hashCode() * 31 + (m_localName == null ? 0 : m_localName.hashCode());
    }

    /**
     * The full name.
     */
    @Override
    public String toString() {
        return getFullName();
    }
}
