/*
 * Adapts an Eclipse configuration element to A3PluginExtensionItem: the plugin is created from its
 * pluginClass attribute and named by its name attribute.
 */
package com.talnoro.a3.plugins;

import com.talnoro.a3.nls.GHMessages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

class ServiceContributorDeclaration implements
		A3PluginExtensionItem {
	private static final String PLUGIN_CLASS_ATTRIBUTE = "pluginClass";
	private static final String NAME_ATTRIBUTE = "name";
	private final IConfigurationElement element;

	ServiceContributorDeclaration(IConfigurationElement element) {
		this.element = element;

		// Rejecting a missing or blank pluginClass here lets getPluginInstance assume the
		// attribute exists.
		if (StringUtils.isBlank(element.getAttribute(PLUGIN_CLASS_ATTRIBUTE))) {
			throw new IllegalArgumentException(GHMessages.ServiceContributorDeclaration_requiredA3Plugin);
		}
	}

	@Override
	public A3Plugin getPluginInstance() throws CoreException {
		return (A3Plugin)element.createExecutableExtension(PLUGIN_CLASS_ATTRIBUTE);
	}
	
	@Override
	public String getName() {
		return element.getAttribute(NAME_ATTRIBUTE);
	}
}
