package com.talnoro.a3.a3utils;

/**
 * Represents an entity which provides a namespace.
 */
public interface NamespaceProvider {
	/**
	 * @return The namespace provided by this provider, never null
	 */
	String getNamespace();
}
