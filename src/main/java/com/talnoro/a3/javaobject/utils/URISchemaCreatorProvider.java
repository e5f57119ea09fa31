package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.nls.GHMessages;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Iterator;

/**
 * Concrete implementation of {@link ClassLoaderFactory} that uses URLs to class
 * jar files/directories to create {@link ClassLoader}s.
 */
public class URISchemaCreatorProvider implements ClassLoaderFactory, Iterable<String> {
	private URI[] m_jarURIs;
	private ClassLoader m_classLoader;
	private final ClassLoader m_parentClassLoader;

	/**
	 * Create a factory with a set of URLs.
	 */
	public static URISchemaCreatorProvider create(URI... uris ) {
		return create(null, uris);
	}
	
	/**
	 * Create a factory with a single URLs to either a jar file or directory.
	 *
	 * @param uri
	 *            the URIs
	 * @return the URLSchemaCreatorProvider
	 */
	@Deprecated
	public static URISchemaCreatorProvider create(URI uri, ClassLoader parent) {
		return create(parent, uri);
	}
	
	
	/**
	 * Create a factory with a parent class loader and a set of URIs to jar files or directories.
	 *
	 * @param uris
	 *            the URIs
	 * @return the URLSchemaCreatorProvider
	 */
	public static URISchemaCreatorProvider create(ClassLoader parent, URI... uris) {
		URISchemaCreatorProvider ret = new URISchemaCreatorProvider(parent);
		// The array is copied so later changes to the caller's array do not affect the loader.
		// Passing no URIs gives an empty loader.
		ret.m_jarURIs = new URI[ uris.length ];
		System.arraycopy(uris, 0, ret.m_jarURIs, 0, uris.length);
		return ret;
	}

	/**
	 * Create a new factory.
	 */
	public URISchemaCreatorProvider() {
		// An instance built this way has no URIs, so getClassLoader and iterator fail with a
		// NullPointerException.
		this(null);
	}

	/**
	 * Create a new factory with the given parent class loader.
	 */
	public URISchemaCreatorProvider(ClassLoader parent) {
		m_parentClassLoader = parent;
	}

	
	@Override
	public synchronized ClassLoader getClassLoader() throws ClassLoaderFactoryException {
		if (m_classLoader == null) {
			URL[] urls = new URL[ m_jarURIs.length];
			try {
				for (int i = 0; i < urls.length; i++) {
					urls[i] = m_jarURIs[i].toURL();
				}
				if (m_parentClassLoader == null) {
					m_classLoader = new URLClassLoader(urls);
				} else {
					m_classLoader = new URLClassLoader(urls, m_parentClassLoader);
				}
			} catch (MalformedURLException ex) {
				throw new ClassLoaderFactoryException(MessageFormat.format(GHMessages.URISchemaCreatorProvider_failCreateClassLoader, ex.getMessage()), ex);
			}
		}
		return m_classLoader;
	}

	@Override
	public Iterator<String> iterator() {
		// Lists class names from the same URIs. It does not need the class loader to have been
		// built.
		return JarClassIterator.create(m_jarURIs).iterator();
	}
}
