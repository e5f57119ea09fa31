package com.talnoro.password.provider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Test helper: the default extension registry made from the real plugin.xml (as the host does,
 * unless another test of this run already did), plus contributions of a test "plug-in" to its
 * extension points.
 */
public final class RegistryContributions {

    private RegistryContributions() {
    }

    /**
     * Adds the extensions in body (the inside of a plugin element) as the contributor name.
     */
    public static synchronized void add(String name, String body) throws Exception {
        if (RegistryFactory.getRegistry() == null) {
            Object token = new Object();
            IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
            try (InputStream in = RegistryContributions.class.getResourceAsStream("/plugin.xml")) {
                registry.addContribution(in, ContributorFactorySimple.createContributor("com.talnoro.a3"), false, "plugin.xml", null, token);
            }
            try {
                RegistryFactory.setDefaultRegistryProvider(() -> registry);
            } catch (CoreException alreadySet) {
                // another test of this run set it up
            }
        }
        String xml = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>" + body + "</plugin>";
        // a registry made without a user token takes non-persistent contributions with a null key
        if (!RegistryFactory.getRegistry().addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                ContributorFactorySimple.createContributor(name), false, name, null, null)) {
            throw new IllegalStateException("contribution not added: " + name);
        }
    }
}
