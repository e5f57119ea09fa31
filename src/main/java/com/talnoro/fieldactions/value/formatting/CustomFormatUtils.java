/*
 * Loads a CustomFormat implementation by class name, optionally from a jar whose path may contain
 * tags, and creates an instance of it. Every failure, whether a bad jar, a missing class, a class
 * that cannot be built or one that is not a CustomFormat, reaches the caller as a
 * ClassNotFoundException.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.javaobject.utils.ClassLoaderFactoryException;
import com.talnoro.a3.javaobject.utils.URISchemaCreatorProvider;
import com.talnoro.tags.TagDataStore;

import java.io.File;
import java.lang.reflect.Modifier;

import org.apache.commons.lang.StringUtils;

class CustomFormatUtils {

	static CustomFormat loadCustomFormat(String jarFilePath, String className, TagDataStore dataStore) throws ClassNotFoundException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		
		// With a blank path the class is looked up through the thread's context class loader
		// alone.
		if (!StringUtils.isBlank(jarFilePath)) {
			try {
				// Tags in the jar path are resolved against the data store before the path becomes
				// a File and then a URI.
				File jarFile = new File(TaggedFilePathUtils.resolveTaggedFilePath(jarFilePath, dataStore));
				classLoader = URISchemaCreatorProvider.create(jarFile.toURI(), classLoader).getClassLoader();
			} catch (ClassLoaderFactoryException e) {
				throw new ClassNotFoundException("Could not load the jar " + jarFilePath, e);
			}
		}
		
		Class<?> clazz = classLoader.loadClass(className);
		
		// Null here means an interface or abstract class, which falls through to the exception
		// below.
		Object instance = X_constructDefaultInstance(clazz);
		
		if (instance != null && instance instanceof CustomFormat) {
			return (CustomFormat) instance;
		}
		
		throw new ClassNotFoundException("Could not load an instanceof ValueFormatter from " + className);
		
	}
	
	private static Object X_constructDefaultInstance(Class<?> clazz) throws ClassNotFoundException {
		Object obj = null;
		try {
			// Interfaces and abstract classes are skipped rather than tried; newInstance needs an
			// accessible no-argument constructor.
			if (!clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
				obj = clazz.newInstance();
			}
		} catch (Exception e) {
			// Both exceptions and errors thrown while creating the instance become
			// ClassNotFoundException, so callers handle a single type.
			throw new ClassNotFoundException(e.getMessage(), e);
		} catch (Error err) {
			throw new ClassNotFoundException(err.getMessage(), err);
		}
		return obj;
	}
}
