package com.talnoro.a3.javaobject.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An object input stream that resolves the classes of the objects it reads through a given class
 * loader (the class loader of a Java object schema source) instead of the caller's.
 */
public class ClassLoaderObjectInputStream extends ObjectInputStream {

	private final ClassLoader m_classLoader;

	public ClassLoaderObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
		super(in);
		m_classLoader = classLoader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			return Class.forName(desc.getName(), false, m_classLoader);
		} catch (ClassNotFoundException e) {
			// primitive types and classes of the platform
			return super.resolveClass(desc);
		}
	}

}
