package com.talnoro.schema;

/**
 * The kind of a schema source, such as XSD or WSDL. Two schema types are equal when their text is
 * equal; the display name is only for showing to the user.
 */
public class SchemaType implements Comparable<SchemaType> {

    private final String m_text;
    private final String m_displayName;

    public SchemaType(String text) {
        this(text, null);
    }

    /**
     * @param text the identifying text of the type
     * @param displayName the name shown to the user, or null to show the text
     */
    public SchemaType(String text, String displayName) {
        m_text = text;
        m_displayName = displayName;
    }

    /**
     * @return the identifying text of the type.
     */
    public String text() {
        return m_text;
    }

    /**
     * @return the name shown to the user: the display name, or the text when there is none.
     */
    public String getDisplayName() {
        return m_displayName != null ? m_displayName : m_text;
    }

    @Override
    public int compareTo(SchemaType other) {
        return m_text.compareTo(other.m_text);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SchemaType)) {
            return false;
        }
        String otherText = ((SchemaType) obj).m_text;
        return m_text == null ? otherText == null : m_text.equals(otherText);
    }

    @Override
    public int hashCode() {
        return m_text == null ? 0 : m_text.hashCode();
    }

    @Override
    public String toString() {
        return m_text;
    }
}
