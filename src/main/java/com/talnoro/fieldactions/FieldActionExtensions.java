/*
 * Loads every FieldActionExtension registered under an Eclipse extension point once, when the
 * class is first initialised, and hands out that unmodifiable list.
 */
package com.talnoro.fieldactions;

import com.talnoro.utils.EclipseUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;

public class FieldActionExtensions {

	private static final String EXTENSION_POINT_ID = "com.talnoro.a3.fieldActionExtensions";
	private static Collection<FieldActionExtension> extensions = loadExtensions();

	private static Collection<FieldActionExtension> loadExtensions() {
		return Arrays.stream(EclipseUtils.getConfigurationElementsFor(EXTENSION_POINT_ID))
				.map(ce -> {
					try {
						// A CoreException is rethrown unchecked during static initialisation, so
						// one contribution that cannot be instantiated stops the class from
						// initialising and no extensions load.
						return (FieldActionExtension)ce.createExecutableExtension("class");
					} catch (final CoreException e) {
						throw new RuntimeException(e);
					}
				})
				.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
	}

	public static Collection<FieldActionExtension> getExtensions() {
		return extensions;
	}

	private FieldActionExtensions() {
		// Static access
	}
}
