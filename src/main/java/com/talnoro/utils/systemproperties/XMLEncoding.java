package com.talnoro.utils.systemproperties;

/**
 * The character encoding used for XML that the product writes, held in the system property
 * {@value #ENCODING_PROPERTY}; {@link #DEFAULT_ENCODING} when the property is not set.
 */
public final class XMLEncoding {

    /** The system property holding the encoding. */
    public static final String ENCODING_PROPERTY = "ghc.xml.encoding"; //$NON-NLS-1$
    /** The default encoding. */
    public static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$
    /** The other encoding offered. */
    public static final String SECONDARY_ENCODING = "ISO-8859-1"; //$NON-NLS-1$

    private XMLEncoding() {
    }

    /**
     * @return the encoding in effect
     */
    public static String getEncoding() {
        return System.getProperty(ENCODING_PROPERTY, DEFAULT_ENCODING);
    }

    /**
     * Sets the encoding in effect.
     */
    public static void setEncoding(String encoding) {
        System.setProperty(ENCODING_PROPERTY, encoding);
    }
}
