package com.talnoro.schema.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XSD and DTD schema types load from the real plugin.xml as sub types of XML.
 */
class SchemaTypePluginsTest {

    @BeforeAll
    static void createRegistryFromPluginXml() throws Exception {
        if (RegistryFactory.getRegistry() != null) {
            return;
        }
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        try (InputStream in = SchemaTypePluginsTest.class.getResourceAsStream("/plugin.xml")) {
            assertTrue(registry.addContribution(in, ContributorFactorySimple.createContributor("com.talnoro.a3"), false, "plugin.xml", null, token));
        }
        try {
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
        } catch (CoreException alreadySet) {
            // another test of this run set it up
        }
    }

    @Test
    void xsdAndDtdTypesAreRegisteredUnderXml() {
        Map<SchemaType, SchemaTypePlugin> byType = new HashMap<>();
        for (ServiceReference<SchemaTypePlugin> ref : ServiceRegistry.getServiceReferences(SchemaTypePlugin.class)) {
            SchemaTypePlugin plugin = ref.getService();
            byType.put(plugin.getSourceType(), plugin);
        }
        assertEquals(XMLSchemaSourceConstants.XML_SCHEMA_TYPE, byType.get(XMLSchemaSourceConstants.XSD_SCHEMA).getSuperType());
        assertEquals(XMLSchemaSourceConstants.XML_SCHEMA_TYPE, byType.get(XMLSchemaSourceConstants.DTD_SCHEMA).getSuperType());
        assertEquals("DTD", byType.get(XMLSchemaSourceConstants.DTD_SCHEMA).getDescriptor().getName());
    }
}
