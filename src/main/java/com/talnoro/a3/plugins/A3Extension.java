package com.talnoro.a3.plugins;

/**
 * Pairs a service class with the unique identifier of one contribution to it.
 */
public class A3Extension {
	private Class<?> m_clazz = null;
	private String m_uniqueID = null;

	public A3Extension(Class<?> clazz, String uniqueID) {
		m_uniqueID = uniqueID;
		m_clazz = clazz;
	}

	Class<?> getServiceClass() {
		return m_clazz;
	}

	public String getUniqueIdentifier() {
		return m_uniqueID;
	}
}
