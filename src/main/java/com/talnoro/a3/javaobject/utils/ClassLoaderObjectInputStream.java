package com.talnoro.a3.javaobject.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * An object input stream that resolves the classes of the objects it reads through a given class
 * loader (the class loader of a Java object schema source) instead of the caller's; classes that
 * loader does not know, such as those of the platform, are resolved as usual.
 */
public class ClassLoaderObjectInputStream extends org.apache.commons.io.input.ClassLoaderObjectInputStream {

	public ClassLoaderObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
		super(classLoader, in);
	}

}
