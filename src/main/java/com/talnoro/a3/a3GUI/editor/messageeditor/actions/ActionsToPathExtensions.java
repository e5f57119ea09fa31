/*
 * Holds the action-to-path extensions registered with the platform, read once when the class
 * initialises and shared as a read-only collection.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.utils.EclipseUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;

/**
 * Loads the contributions to the
 * {@code com.talnoro.a3.actionsToPathExtensions} extension point.
 */
public class ActionsToPathExtensions {

    private static final String EXTENSION_POINT_ID = "com.talnoro.a3.actionsToPathExtensions";

    /**
     * Filled during class initialisation; if any contribution fails to instantiate, the wrapped
     * RuntimeException aborts initialisation, so the class becomes unusable rather than yielding a
     * partial list.
     */
    private static Collection<ActionsToPathExtension> extensions = loadExtensions();

    private static Collection<ActionsToPathExtension> loadExtensions() {
        return Arrays.stream(EclipseUtils.getConfigurationElementsFor(EXTENSION_POINT_ID))
                .map(ce -> {
                    try {
                        return (ActionsToPathExtension) ce.createExecutableExtension("class");
                    } catch (CoreException e) {
                        throw new RuntimeException(e);
                    }
                })
                .collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
    }

    public static Collection<ActionsToPathExtension> getExtensions() {
        return extensions;
    }

    private ActionsToPathExtensions() {}
}
