package com.talnoro.password.provider;

import com.talnoro.tags.PluginXmlRegistry;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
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
        PluginXmlRegistry.load();
        String xml = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>" + body + "</plugin>";
        // a registry made without a user token takes non-persistent contributions with a null key
        if (!RegistryFactory.getRegistry().addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                ContributorFactorySimple.createContributor(name), false, name, null, null)) {
            throw new IllegalStateException("contribution not added: " + name);
        }
    }
}
