/*
 * Wraps one configuration element of the tag picker menu provider extension point and instantiates
 * its provider class on demand. A new provider object is created on each getInstance call, by
 * loading the class named in the element's implClass attribute.
 */
package com.talnoro.tags.extensions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An item defined with com.talnoro.a3.tagPickerMenuProviders extension point
 */
public class TagPickerMenuProviderItem {

    private final IConfigurationElement element;


    public TagPickerMenuProviderItem(final IConfigurationElement element) {
        this.element = element;
    }

    public ITagPickerMenuProvider getInstance() throws CoreException {
        // Throws CoreException if the class cannot be created; the cast fails if it does not
        // implement ITagPickerMenuProvider.
        return (ITagPickerMenuProvider) element.createExecutableExtension("implClass");
    }

}
