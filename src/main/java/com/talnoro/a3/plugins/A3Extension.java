package com.talnoro.a3.plugins;

/**
 * Pairs a service class (or a named extension point) with the unique identifier of one
 * contribution to it.
 */
public class A3Extension {
	private Class<?> m_clazz = null;
	private String m_extensionPointID = null;
	private String m_uniqueID = null;

	public A3Extension(Class<?> clazz, String uniqueID) {
		m_uniqueID = uniqueID;
		m_clazz = clazz;
	}

	/**
	 * Creates an extension of an extension point that is named by a string rather than a service class.
	 */
	public A3Extension(String extPntID, String uniqueID) {
		m_uniqueID = uniqueID;
		m_extensionPointID = extPntID;
	}

	Class<?> getServiceClass() {
		return m_clazz;
	}

	/**
	 * Returns the extension point identifier: the service class name, or the name given.
	 */
	public String getExtensionPointID() {
		return m_clazz != null ? m_clazz.getName() : m_extensionPointID;
	}

	public String getUniqueIdentifier() {
		return m_uniqueID;
	}
}
