package com.talnoro.a3.a3core;

/**
 * Represents an a3 extension.
 */
public class A3Extension {

    /**
     * Both IDs start null, and the constructor stores whatever it is given without checks, so null
     * IDs are possible.
     */
    private String m_extensionPointID = null;
    private String m_uniqueID = null;

    /**
     * Creates a new instance of A3Extension
     * @param extPntID   the extension point ID
     * @param uniqueID   the unique ID for this extension.
     */
    public A3Extension(String extPntID, String uniqueID) {
        // The constructor takes the extension point ID first, but the fields are assigned in the
        // reverse order; callers must follow the parameter order.
        m_uniqueID = uniqueID;
        m_extensionPointID = extPntID;
    }

    /**
     * Returns the extension point identifier
     * @return  the ID
     */
    public String getExtensionPointID() {
        return m_extensionPointID;
    }

    /**
     * Returns the unique identifier for this extension
     * @return  the ID
     */
    public String getUniqueIdentifier() {
        return m_uniqueID;
    }

}
