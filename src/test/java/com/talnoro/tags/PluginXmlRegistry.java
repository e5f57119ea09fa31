package com.talnoro.tags;

import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Test helper: makes the extension registry from the real plugin.xml the default one, as the host
 * does when the plug-in runs, unless another test of this run already did.
 */
public final class PluginXmlRegistry {

    private PluginXmlRegistry() {
    }

    public static synchronized void load() throws Exception {
        if (RegistryFactory.getRegistry() != null) {
            return;
        }
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        try (InputStream in = PluginXmlRegistry.class.getResourceAsStream("/plugin.xml")) {
            registry.addContribution(in, ContributorFactorySimple.createContributor("com.talnoro.a3"), false, "plugin.xml", null, token);
        }
        try {
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
        } catch (CoreException alreadySet) {
            // another test of this run set it up
        }
    }
}
